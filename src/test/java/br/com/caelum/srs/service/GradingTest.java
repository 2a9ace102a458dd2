/*
 * Tests the grading of a typed answer. EditDistance gives a case-insensitive edit distance and a
 * difference relative to the first string's length. Each CardState turns that difference into a
 * Difficulty with its own bands.
 */
package br.com.caelum.srs.service;

import static org.junit.Assert.assertEquals;

import br.com.caelum.srs.model.CardState;
import br.com.caelum.srs.model.Difficulty;

import org.junit.Test;

public class GradingTest {

	@Test
	public void aTypedGuessIsGradedByTheCardState() {
		// "dog" against "dig" is 1 edit over 3 letters, about 0.33. That is HARD in REVIEWING's
		// 0.3 to 0.45 band but EASY in the learning band of 0.15 to 0.45.
		double difference = new EditDistance("dog", "dig").difference();

		assertEquals(Difficulty.HARD, CardState.REVIEWING.difficultyFor(difference));
		assertEquals(Difficulty.EASY, CardState.LEARNING_STEP1.difficultyFor(difference));
	}

	@Test
	public void differenceIsTheEditDistanceOverTheAnswerLength() {
		assertEquals(3, new EditDistance("kitten", "sitting").distance());
		assertEquals(0, new EditDistance("House", "hOUSE").distance());
		// An empty first string gives 0, and 4 edits over the 2 letters of "ab" is held at 1.
		assertEquals(0, new EditDistance("", "anything").difference(), 0);
		assertEquals(1, new EditDistance("ab", "abcdef").difference(), 0);
	}

	@Test
	public void upperBoundsOfTheBandsAreExclusive() {
		// Each band's upper bound belongs to the next band, so 0.15 is EASY and 0.45 is BLACKOUT.
		for (CardState learning : new CardState[] { CardState.LEARNING_STEP1,
				CardState.LEARNING_STEP2 }) {
			assertEquals(Difficulty.VERY_EASY, learning.difficultyFor(0.149));
			assertEquals(Difficulty.EASY, learning.difficultyFor(0.15));
			assertEquals(Difficulty.EASY, learning.difficultyFor(0.449));
			assertEquals(Difficulty.BLACKOUT, learning.difficultyFor(0.45));
		}

		assertEquals(Difficulty.VERY_EASY, CardState.REVIEWING.difficultyFor(0.149));
		assertEquals(Difficulty.EASY, CardState.REVIEWING.difficultyFor(0.15));
		assertEquals(Difficulty.HARD, CardState.REVIEWING.difficultyFor(0.3));
		assertEquals(Difficulty.BLACKOUT, CardState.REVIEWING.difficultyFor(0.45));

		for (CardState again : new CardState[] { CardState.RELEARNING,
				CardState.RECOVERING }) {
			assertEquals(Difficulty.EASY, again.difficultyFor(0.299));
			assertEquals(Difficulty.BLACKOUT, again.difficultyFor(0.3));
		}
	}

}

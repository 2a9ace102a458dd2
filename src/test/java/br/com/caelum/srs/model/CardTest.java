/*
 * Tests the scheduling model. Covered are Card's state and next display date as answers arrive,
 * and each CardState's next Move for each difficulty. Also covered are HARD being refused while
 * learning, a base time already past, and removal after a streak of BLACKOUTs. assertMove compares
 * a Move's state, interval in minutes and easiness.
 */
package br.com.caelum.srs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.junit.Test;

public class CardTest {

	/**
	 * An hour ahead, so schedules counted from it are not replaced by the current time, as a past
	 * base is.
	 */
	private final DateTime base = DateTime.now().plusHours(1);

	@Test
	public void answeringACardSchedulesItsNextDisplay() {
		Card card = new Card(() -> 42, 7L);
		assertEquals(CardState.LEARNING_STEP1, card.getState());
		assertEquals(LastAnswerResult.NO_ANSWERS, card.getLastAnswerResult());
		// A new card starts in LEARNING_STEP1 with no answers, where EASY gives 10 minutes.
		assertEquals(10, card.nextIntervalInMinutes(Difficulty.EASY));

		card.answer(Difficulty.EASY, base, AnswerKind.REPETITION_ANSWER);
		assertEquals(CardState.LEARNING_STEP2, card.getState());
		assertEquals(base.plusMinutes(10), card.getNextDisplayDate());
		assertEquals(LastAnswerResult.CORRECT, card.getLastAnswerResult());

		card.answer(Difficulty.EASY, base, AnswerKind.REPETITION_ANSWER);
		assertEquals(CardState.REVIEWING, card.getState());
		// LEARNING_STEP2 plus EASY gives 1440 minutes, one day from base.
		assertEquals(base.plusDays(1), card.getNextDisplayDate());
		// From 1440 minutes at easiness 2.0: HARD gives 1440×1.2 = 1728, and EASY doubles it to
		// 2880. VERY_EASY, at the raised easiness 2.3, gives 3311, one under 1440×2.3.
		assertEquals(1728, card.nextIntervalInMinutes(Difficulty.HARD));
		assertEquals(2880, card.nextIntervalInMinutes(Difficulty.EASY));
		assertEquals(3311, card.nextIntervalInMinutes(Difficulty.VERY_EASY));
		// BLACKOUT sends a reviewing card back to 10 minutes.
		assertEquals(10, card.nextIntervalInMinutes(Difficulty.BLACKOUT));
	}

	@Test
	public void eachStateMovesByTheDifficulty() {
		Move learning1 = new Move(CardState.LEARNING_STEP1, 1);
		assertMove(learning1.move(Difficulty.BLACKOUT), CardState.RECOVERING, 1, 2.0);
		assertMove(learning1.move(Difficulty.EASY), CardState.LEARNING_STEP2, 10, 2.0);
		// VERY_EASY skips learning and goes to REVIEWING at 5760 minutes, four days.
		assertMove(learning1.move(Difficulty.VERY_EASY), CardState.REVIEWING, 5760, 2.0);

		Move learning2 = new Move(CardState.LEARNING_STEP2, 10);
		assertMove(learning2.move(Difficulty.BLACKOUT), CardState.LEARNING_STEP1, 1, 2.0);
		assertMove(learning2.move(Difficulty.EASY), CardState.REVIEWING, 1440, 2.0);
		assertMove(learning2.move(Difficulty.VERY_EASY), CardState.REVIEWING, 5760, 2.0);

		Move reviewing = new Move(CardState.REVIEWING, 1440);
		assertMove(reviewing.move(Difficulty.BLACKOUT), CardState.RELEARNING, 10, 2.0);
		assertMove(reviewing.move(Difficulty.HARD), CardState.REVIEWING, 1728, 1.7);
		assertMove(reviewing.move(Difficulty.EASY), CardState.REVIEWING, 2880, 2.0);
		assertMove(reviewing.move(Difficulty.VERY_EASY), CardState.REVIEWING, 3311, 2.3);
		// Easiness 2.2 raised by 0.3 would be 2.5 but stops at the 2.48 cap, and 1440×2.48 =
		// 3571.2 gives 3571.
		assertMove(new Move(CardState.REVIEWING, 1440, 2.2).move(Difficulty.VERY_EASY),
				CardState.REVIEWING, 3571, 2.48);

		Move relearning = new Move(CardState.RELEARNING, 10);
		assertMove(relearning.move(Difficulty.BLACKOUT), CardState.LEARNING_STEP1, 1, 2.0);
		assertMove(relearning.move(Difficulty.HARD), CardState.REVIEWING, 1440, 2.0);

		Move recovering = new Move(CardState.RECOVERING, 1);
		// RECOVERING repeats at 1 minute for as long as BLACKOUTs continue.
		assertMove(recovering.move(Difficulty.BLACKOUT), CardState.RECOVERING, 1, 2.0);
		assertMove(recovering.move(Difficulty.EASY), CardState.LEARNING_STEP2, 10, 2.0);
	}

	@Test(expected = UnsupportedOperationException.class)
	public void learningRefusesHard() {
		new Move(CardState.LEARNING_STEP2, 10).move(Difficulty.HARD);
	}

	@Test
	public void aBaseTimeAlreadyPastSchedulesFromNow() {
		Card card = new Card(() -> 42, 7L);
		DateTime before = DateTime.now();

		// With a base three hours past, the next display must fall between 10 minutes after before
		// and 10 minutes after the check.
		card.answer(Difficulty.EASY, before.minusHours(3), AnswerKind.REPETITION_ANSWER);

		assertFalse(card.getNextDisplayDate().isBefore(before.plusMinutes(10)));
		assertFalse(card.getNextDisplayDate().isAfter(DateTime.now().plusMinutes(10)));
	}

	@Test
	public void twelveBlackoutsInARowRemoveTheCard() {
		Card card = new Card(() -> 42, 7L);
		blackouts(card, 11);
		assertEquals(LastAnswerResult.INCORRECT, card.getLastAnswerResult());
		// The EASY answer breaks the first streak, so 11 more BLACKOUTs do not remove the card,
		// but a 12th in a row does.
		card.answer(Difficulty.EASY, base, AnswerKind.REPETITION_ANSWER);
		blackouts(card, 11);
		assertFalse(card.isRemoved());

		blackouts(card, 1);
		assertTrue(card.isRemoved());
	}

	private void blackouts(Card card, int times) {
		for (int i = 0; i < times; i++)
			card.answer(Difficulty.BLACKOUT, base, AnswerKind.REPETITION_ANSWER);
	}

	private static void assertMove(Move move, CardState state, int interval,
			double easiness) {
		assertEquals(state, move.getState());
		assertEquals(interval, move.getInterval());
		// Easiness is a double built by arithmetic, so it is compared within 1e-9.
		assertEquals(easiness, move.getEasiness(), 1e-9);
	}

}

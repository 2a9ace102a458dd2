/*
 * State machine for cards: each state's move turns an answer difficulty and the previous Move into
 * the next state and interval in minutes. Learning, relearning and recovering use fixed intervals,
 * while REVIEWING scales the previous interval by an easiness factor. difficultyFor maps a numeric
 * difference to a Difficulty. In both learning states, whose move throws on HARD, difficultyFor
 * never returns HARD.
 */
package br.com.caelum.srs.model;

import java.util.Arrays;
import java.util.List;

public enum CardState {

	LEARNING_STEP1 {
		public List<Difficulty> getDifficulties() {
			return Arrays.asList(Difficulty.EASY, Difficulty.VERY_EASY);
		}

		// HARD reaches the throw at the end.
		public Move move(Difficulty difficulty, Move previous) {

			if (difficulty.equals(Difficulty.BLACKOUT))
				return new Move(RECOVERING, 1);

			if (difficulty.equals(Difficulty.EASY))
				return new Move(LEARNING_STEP2, 10);

			// VERY_EASY skips step 2 and goes straight to four-day reviewing.
			if (difficulty.equals(Difficulty.VERY_EASY))
				return new Move(REVIEWING, FOUR_DAYS);

			throw new UnsupportedOperationException();
		}

		@Override
		public Difficulty difficultyFor(double difference) {
			// Below 0.15 gives VERY_EASY, below 0.45 EASY, otherwise BLACKOUT.
			if (difference < 0.15)
				return Difficulty.VERY_EASY;
			if (difference < 0.45)
				return Difficulty.EASY;
			return Difficulty.BLACKOUT;
		}

	},
	LEARNING_STEP2 {
		@Override
		public List<Difficulty> getDifficulties() {
			return Arrays.asList(Difficulty.EASY, Difficulty.VERY_EASY);
		}

		public Move move(Difficulty difficulty, Move previous) {

			if (difficulty.equals(Difficulty.BLACKOUT))
				return new Move(CardState.LEARNING_STEP1, 1);

			if (difficulty.equals(Difficulty.EASY))
				return new Move(CardState.REVIEWING, ONE_DAY);

			if (difficulty.equals(Difficulty.VERY_EASY))
				return new Move(CardState.REVIEWING, FOUR_DAYS);

			throw new UnsupportedOperationException();
		}

		@Override
		public Difficulty difficultyFor(double difference) {
			if (difference < 0.15)
				return Difficulty.VERY_EASY;
			if (difference < 0.45)
				return Difficulty.EASY;
			return Difficulty.BLACKOUT;
		}

	},

	REVIEWING {
		public List<Difficulty> getDifficulties() {
			return Arrays.asList(Difficulty.HARD, Difficulty.EASY,
					Difficulty.VERY_EASY);
		}

		public Move move(Difficulty difficulty, Move previous) {

			if (difficulty.equals(Difficulty.BLACKOUT))
				return new Move(RELEARNING, 10);

			if (difficulty.equals(Difficulty.HARD)) {
				// Example: interval 1440 and easiness 2.0 become interval 1728 and easiness 1.7;
				// the int cast truncates.
				return new Move(this, (int) (previous.getInterval() * 1.2),
						previous.getEasiness() * 0.85);
			}

			// Easiness stays unchanged: interval 1440 at 2.0 becomes 2880.
			if (difficulty.equals(Difficulty.EASY))
				return new Move(this, (int) (previous.getInterval() * previous
						.getEasiness()), previous.getEasiness());

			// Any difficulty reaching here raises easiness 15%, capped at 2.48: 2.0 becomes 2.3,
			// 2.4 becomes min(2.76, 2.48) = 2.48.
			double nextEasiness = Math.min((previous.getEasiness() * 1.15),
					2.48);
			return new Move(this, (int) (previous.getInterval() * nextEasiness),
					nextEasiness);

		}
	},

	RELEARNING {
		public List<Difficulty> getDifficulties() {
			return Arrays.asList(Difficulty.EASY);
		}

		public Move move(Difficulty difficulty, Move previous) {

			// Any non-BLACKOUT answer returns the card to reviewing after one day.
			if (difficulty.equals(Difficulty.BLACKOUT)) {
				return new Move(CardState.LEARNING_STEP1, 1);
			}

			return new Move(REVIEWING, ONE_DAY);
		}

		@Override
		public Difficulty difficultyFor(double difference) {
			// Only two outcomes, split at 0.3.
			if (difference < 0.3)
				return Difficulty.EASY;
			return Difficulty.BLACKOUT;
		}
	},

	RECOVERING {
		public List<Difficulty> getDifficulties() {
			return Arrays.asList(Difficulty.EASY);
		}

		public Move move(Difficulty difficulty, Move previous) {

			// A blackout keeps the card recovering, retried after 1 minute; otherwise it rejoins
			// learning step 2 after 10 minutes.
			if (difficulty.equals(Difficulty.BLACKOUT)) {
				return new Move(this, 1);
			}

			return new Move(LEARNING_STEP2, 10);
		}

		@Override
		public Difficulty difficultyFor(double difference) {
			if (difference < 0.3)
				return Difficulty.EASY;
			return Difficulty.BLACKOUT;
		}

	};

	public abstract List<Difficulty> getDifficulties();

	public abstract Move move(Difficulty difficulty, Move previous);

	/**
	 * Only REVIEWING uses this four-band default; every other state overrides it.
	 */
	public Difficulty difficultyFor(double difference) {
		if (difference < 0.15)
			return Difficulty.VERY_EASY;
		if (difference < 0.3)
			return Difficulty.EASY;
		if (difference < 0.45)
			return Difficulty.HARD;
		return Difficulty.BLACKOUT;
	}

	// TODO configurable?
	private static int FOUR_DAYS = 4 * 24 * 60;
	private static int ONE_DAY = 24 * 60;

}

package br.com.caelum.srs.model;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * A step of a card's schedule: its state, the interval in minutes until it comes back and
 * the easiness that REVIEWING multiplies intervals by. Kept by the CardAnswer that records it.
 */
@Embeddable
public class Move {

	private final CardState state;

	// INTERVAL is a reserved word in SQL.
	@Column(name = "intervalInMinutes")
	private final int interval;

	private final double easiness;

	/**
	 * Starts with easiness 2.0, under VERY_EASY's 2.48 cap.
	 */
	public Move(CardState state, int interval) {
		this(state, interval, 2.0);
	}

	public Move(CardState state, int interval, double easiness) {
		this.state = state;
		this.interval = interval;
		this.easiness = easiness;
	}

	/**
	 * No-arg constructor for JPA.
	 */
	protected Move() {
		this(null, 0);
	}

	/**
	 * The next Move, as this Move's state decides it.
	 */
	public Move move(Difficulty difficulty) {
		return state.move(difficulty, this);
	}

	/**
	 * The streak changes no interval, so this is the Move of {@link #move(Difficulty)};
	 * removal after a streak of BLACKOUTs is left to Card.
	 */
	public Move move(Difficulty difficulty, int blackoutStreak) {
		return move(difficulty);
	}

	public CardState getState() {
		return state;
	}

	public int getInterval() {
		return interval;
	}

	public double getEasiness() {
		return easiness;
	}

}

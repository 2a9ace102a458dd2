/*
 * Holds one student's schedule for one repetition: next display date, answer count, consecutive
 * blackout count and the last CardAnswer, whose Move supplies the current CardState and interval.
 * answer() takes the next Move from the current one, reschedules from it, updates the blackout
 * streak and records a new CardAnswer. A card with no answer yet behaves as LEARNING_STEP1 with a
 * 1-minute interval. The answer that brings the streak to twelve pushes the date 2000 years ahead,
 * which isRemoved detects.
 */
package br.com.caelum.srs.model;

import br.com.caelum.srs.SpacedRepetition;

import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
public class Card {

	/**
	 * The streak value that checkBlackoutStreak compares with ==.
	 */
	static final int STREAK_TO_REMOVE = 12;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private final Long studentId;
	private final Long repetitionId;

	@Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
	private final DateTime creationDate = DateTime.now();

	@Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
	private DateTime nextDisplayDate = DateTime.now();

	// statistics
	private int numberOfAnswers = 0;

	@Column(nullable = true)
	private int blackoutStreak = 0;

	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private CardAnswer lastAnswer;

	/**
	 * Far beyond the 1000-year threshold in isRemoved, so a pushed card reads as removed.
	 */
	public static final int INFINITE_YEARS = 2000;

	/**
	 * @see #getRepetitionId()
	 */
	public Card(SpacedRepetition repetition, Long studentId) {
		// A null repetition, as from the protected constructor, gives repetitionId 0.
		this.repetitionId = repetition != null ? repetition.getIdentifier() : 0;
		this.studentId = studentId;
	}

	protected Card() {
		this(null, null);
	}

	public long nextIntervalInMinutes(Difficulty difficulty) {
		return getMove().move(difficulty).getInterval();
	}

	/**
	 * @param lastCardFromToday
	 *            All the cards in the combo will have the same
	 *            nextDisplayDate. This is needed so that all cards appears
	 *            after this is answered
	 */
	public CardAnswer answer(Difficulty difficulty, DateTime lastCardFromToday,
			AnswerKind answerKind) {

		Move currentMove = getMove();
		// Intervals are added as minutes.
		Move nextMove = currentMove.move(difficulty, this.blackoutStreak);
		this.numberOfAnswers++;
		// Scheduling from the shared base date keeps cards answered together due together; if base
		// plus interval is already past (base 9:00, interval 10, now 9:30), the date becomes now
		// plus interval, 9:40.
		this.nextDisplayDate = lastCardFromToday
				.plusMinutes(nextMove.getInterval());

		if (this.nextDisplayDate.isBefore(DateTime.now()))
			this.nextDisplayDate = DateTime.now().plusMinutes(
					nextMove.getInterval());

		// Must follow the date assignment, because a streak reaching STREAK_TO_REMOVE overrides
		// that date.
		this.checkBlackoutStreak(difficulty);

		this.lastAnswer = new CardAnswer(this, difficulty, nextMove, answerKind);
		return this.lastAnswer;

	}

	private void checkBlackoutStreak(Difficulty difficulty) {
		// Any non-BLACKOUT answer resets the streak to zero.
		if (Difficulty.BLACKOUT.equals(difficulty))
			blackoutStreak++;
		else
			blackoutStreak = 0;

		if (blackoutStreak == STREAK_TO_REMOVE)
			this.nextDisplayDate = DateTime.now().plusYears(INFINITE_YEARS);
	}

	public CardState getState() {
		return getMove().getState();
	}

	public LastAnswerResult getLastAnswerResult() {
		return Optional.ofNullable(lastAnswer)
				.map(c -> c.getDifficulty().getLastAnswerResult()).orElse(
						LastAnswerResult.NO_ANSWERS);

	}

	/**
	 * An unanswered card falls back to LEARNING_STEP1 with interval 1.
	 */
	private Move getMove() {
		return Optional.ofNullable(lastAnswer)
				.map(answer -> answer.getMove()).orElse(
						new Move(CardState.LEARNING_STEP1, 1));
	}

	public boolean isRemoved() {
		return nextDisplayDate.isAfter(DateTime.now().plusYears(1000));
	}

	public DateTime getNextDisplayDate() {
		return nextDisplayDate;
	}

	public Long getStudentId() {
		return studentId;
	}

	/**
	 * A {@link SpacedRepetition#getIdentifier()}, 0 if it doesn't exist
	 */
	public Long getRepetitionId() {
		return repetitionId;
	}

}

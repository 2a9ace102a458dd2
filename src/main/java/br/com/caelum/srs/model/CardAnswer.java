/*
 * An entity recording one answer to a card: the difficulty chosen, the Move it produced and
 * whether it was a regular or a repetition answer. Every field is final and set only by the
 * constructor. The protected no-arg constructor passes nulls for JPA.
 */
package br.com.caelum.srs.model;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * One answer given to a card, with the Move it scheduled.
 */
@Entity
public class CardAnswer {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	private final Card card;

	private final Difficulty difficulty;

	private final Move move;

	private final AnswerKind kind;

	/**
	 * Stamped when the object is built, so an answer counts as today's by the clock at that
	 * moment. Tests that fix Joda's clock before answering move this date too.
	 */
	@Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
	private final DateTime answerDate = DateTime.now();

	public CardAnswer(Card card, Difficulty difficulty, Move move,
			AnswerKind kind) {
		this.card = card;
		this.difficulty = difficulty;
		this.move = move;
		this.kind = kind;
	}

	/**
	 * No-arg constructor for JPA.
	 */
	protected CardAnswer() {
		this(null, null, null, null);
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public Move getMove() {
		return move;
	}

}

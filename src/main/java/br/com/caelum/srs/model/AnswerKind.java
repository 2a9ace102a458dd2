package br.com.caelum.srs.model;

/**
 * The answer can be a regular answer (like an exercises, test answers) or can
 * be an answer from a card repetition.
 *
 */
public enum AnswerKind {
	/**
	 * Passed to Card.answer and kept on the CardAnswer it creates.
	 */
	REGULAR_ANSWER, REPETITION_ANSWER;
}

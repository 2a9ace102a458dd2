/*
 * Outcome reported by Card.getLastAnswerResult; NO_ANSWERS when no answer is recorded.
 */
package br.com.caelum.srs.model;

public enum LastAnswerResult {

	INCORRECT, CORRECT, NO_ANSWERS;

}

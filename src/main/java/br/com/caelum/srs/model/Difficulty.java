/*
 * Grades an answer; only BLACKOUT maps to INCORRECT, and each other grade maps to CORRECT in
 * Card's last-answer result.
 */
package br.com.caelum.srs.model;

public enum Difficulty {

	BLACKOUT(LastAnswerResult.INCORRECT), HARD(LastAnswerResult.CORRECT), EASY(
			LastAnswerResult.CORRECT), VERY_EASY(LastAnswerResult.CORRECT);

	private final LastAnswerResult result;

	private Difficulty(LastAnswerResult result) {
		this.result = result;
	}

	public LastAnswerResult getLastAnswerResult() {
		return result;
	}

}

package br.com.caelum.srs;

/**
 * The application objects to be repeated (like questions, listening, etc) have
 * to implement this interface.
 */
public interface SpacedRepetition {

	/**
	 * Stored as Card.repetitionId and, with the student id, used to find that student's card.
	 */
	long getIdentifier();

}

/*
 * Chooses whether CardDAO.getNext enforces the daily answer cap.
 */
package br.com.caelum.srs.model;

public enum CardAvailability {
	UNLIMITED, LIMITED;
}

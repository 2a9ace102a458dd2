/*
 * Tests CardDAO against a fresh H2 database per test, opened in a transaction by openSession.
 * close tears it down and restores the clock. The answer helper gets or creates a card, answers
 * it, saves it and flushes. Tests fix Joda's clock with DateTimeUtils to place cards and answers
 * in the past. They check lookup across sessions, due order, today's counts, the fallback base
 * time and the daily cap.
 */
package br.com.caelum.srs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.caelum.srs.Example;
import br.com.caelum.srs.model.AnswerKind;
import br.com.caelum.srs.model.Card;
import br.com.caelum.srs.model.CardAvailability;
import br.com.caelum.srs.model.CardState;
import br.com.caelum.srs.model.Difficulty;
import br.com.caelum.srs.model.LastAnswerResult;

import java.util.Arrays;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CardDAOTest {

	private static final long STUDENT = 7;

	private SessionFactory factory;
	private Session session;
	private CardDAO cards;

	@Before
	public void openSession() {
		factory = Example.sessionFactory();
		session = factory.openSession();
		cards = new CardDAO(session, new CardAnswerDAO(session));
		session.beginTransaction();
	}

	@After
	public void close() {
		// Restores the system clock even when a test failed after fixing it, so a fixed time
		// cannot leak into the next test.
		DateTimeUtils.setCurrentMillisSystem();
		session.close();
		factory.close();
	}

	private Card answer(long repetitionId, long student, Difficulty difficulty,
			AnswerKind kind) {
		Card card = cards.getOrCreate(() -> repetitionId, student);
		card.answer(difficulty, DateTime.now(), kind);
		cards.save(Arrays.asList(card));
		// Flushing writes the card and its answer to the database before the test's next query.
		session.flush();
		return card;
	}

	@Test
	public void aSavedAnswerIsFoundInANewSession() {
		Card card = answer(1, STUDENT, Difficulty.EASY, AnswerKind.REPETITION_ANSWER);
		// Committed and closed, so the card must be read back from H2 rather than from the first
		// session.
		session.getTransaction().commit();
		session.close();

		session = factory.openSession();
		Card found = new CardDAO(session, new CardAnswerDAO(session)).getOrCreate(
				() -> 1, STUDENT);
		assertEquals(card.getNextDisplayDate().getMillis(),
				found.getNextDisplayDate().getMillis());
		// One EASY on a new card moves it from LEARNING_STEP1 to LEARNING_STEP2, and that state
		// survives the round trip.
		assertEquals(CardState.LEARNING_STEP2, found.getState());
		assertEquals(LastAnswerResult.CORRECT, found.getLastAnswerResult());
	}

	@Test
	public void nextCardIsTheEarliestDueWithIdBreakingTies() {
		cards.getOrCreate(() -> 5, STUDENT);
		// Items 3 and 2 share a due time a minute earlier than item 5. Item 3 wins because it was
		// created first and so has the lower id, not the lower item number.
		DateTimeUtils.setCurrentMillisFixed(DateTime.now().minusMinutes(1).getMillis());
		cards.getOrCreate(() -> 3, STUDENT);
		cards.getOrCreate(() -> 2, STUDENT);
		DateTimeUtils.setCurrentMillisSystem();
		assertEquals(Long.valueOf(3), cards.getNext(STUDENT, CardAvailability.LIMITED));

		// VERY_EASY schedules each card days ahead, so none is due and getNext returns null.
		for (long item : new long[] { 5, 3, 2 })
			answer(item, STUDENT, Difficulty.VERY_EASY, AnswerKind.REPETITION_ANSWER);
		assertNull(cards.getNext(STUDENT, CardAvailability.LIMITED));
	}

	@Test
	public void todaysCounts() {
		cards.getOrCreate(() -> 1, STUDENT);
		cards.getOrCreate(() -> 2, STUDENT);
		// Item 3 is created and answered at once and pushed days ahead. Only items 1 and 2 stay
		// due, with one repetition counted for today.
		answer(3, STUDENT, Difficulty.VERY_EASY, AnswerKind.REPETITION_ANSWER);

		assertEquals(Long.valueOf(1), cards.repetitionsAnsweredToday(STUDENT));
		assertEquals(Long.valueOf(2), cards.getTotalCardsForRepetitionToday(STUDENT));
		assertEquals(Long.valueOf(2), cards.getRemainingForRepetitionToday(STUDENT));
	}

	@Test
	public void comboBaseTimeIsTheLatestDueDateOrTheFallback() {
		DateTime fallback = DateTime.now().plusHours(2);
		// Card 2 becomes due a minute before card 1, so the latest due date is card 1's, returned
		// instead of the fallback two hours ahead.
		DateTimeUtils.setCurrentMillisFixed(DateTime.now().minusMinutes(1).getMillis());
		cards.getOrCreate(() -> 2, STUDENT);
		DateTimeUtils.setCurrentMillisSystem();
		Card due = cards.getOrCreate(() -> 1, STUDENT);
		assertEquals(due.getNextDisplayDate().getMillis(),
				cards.lastAnswerFromTodayOrElse(STUDENT, fallback).getMillis());

		// Answering both VERY_EASY pushes them past today, so the fallback comes back.
		answer(1, STUDENT, Difficulty.VERY_EASY, AnswerKind.REPETITION_ANSWER);
		answer(2, STUDENT, Difficulty.VERY_EASY, AnswerKind.REPETITION_ANSWER);
		assertEquals(fallback, cards.lastAnswerFromTodayOrElse(STUDENT, fallback));
	}

	@Test
	public void onlyTodaysRepetitionsOfTheStudentAreCounted() {
		// Each of the three answers is excluded by one rule: regular kind, another student,
		// yesterday's clock.
		answer(1, STUDENT, Difficulty.EASY, AnswerKind.REGULAR_ANSWER);
		answer(2, STUDENT + 1, Difficulty.EASY, AnswerKind.REPETITION_ANSWER);
		DateTimeUtils.setCurrentMillisFixed(DateTime.now().minusDays(1).getMillis());
		answer(3, STUDENT, Difficulty.EASY, AnswerKind.REPETITION_ANSWER);
		DateTimeUtils.setCurrentMillisSystem();

		assertEquals(Long.valueOf(0), cards.repetitionsAnsweredToday(STUDENT));
	}

	@Test
	public void theDailyCapStopsAllButUnlimited() {
		// Card 0 stays due while the loop uses up MAX_FOR_TODAY repetition answers on other items.
		cards.getOrCreate(() -> 0, STUDENT);
		for (long item = 1; item <= CardDAO.MAX_FOR_TODAY; item++)
			answer(item, STUDENT, Difficulty.EASY, AnswerKind.REPETITION_ANSWER);

		// With the cap reached, LIMITED and null both get nothing, UNLIMITED still returns card 0,
		// and nothing remains for today.
		assertNull(cards.getNext(STUDENT, CardAvailability.LIMITED));
		assertNull(cards.getNext(STUDENT, null));
		assertEquals(Long.valueOf(0), cards.getNext(STUDENT, CardAvailability.UNLIMITED));
		assertEquals(Long.valueOf(0), cards.getRemainingForRepetitionToday(STUDENT));
	}

}

/*
 * Stores and queries a student's Card rows through a Hibernate Session, and uses the answer count
 * from CardAnswerDAO to cap daily practice at MAX_FOR_TODAY. Every "today" query is bounded by
 * tomorrowMidnight, so overdue cards from earlier days count as due today. getNext returns the
 * repetition id of the earliest due card. getOrCreate returns the card that links a student to a
 * repetition, saving a new one when none exists.
 */
package br.com.caelum.srs.dao;

import br.com.caelum.srs.SpacedRepetition;
import br.com.caelum.srs.model.Card;
import br.com.caelum.srs.model.CardAvailability;

import java.util.List;
import java.util.Optional;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

import org.hibernate.Session;
import org.joda.time.DateTime;

@RequestScoped
public class CardDAO {

	/**
	 * Daily cap shared by the remaining-count arithmetic and by getNext, which returns null in
	 * limited mode once this many answers exist today.
	 */
	public static final long MAX_FOR_TODAY = 100;

	private final Session session;
	private final CardAnswerDAO answers;

	/**
	 * Non-private no-arg constructor needed for CDI proxying; an instance built this way has no
	 * session.
	 */
	protected CardDAO() {
		this(null, null);
	}

	@Inject
	public CardDAO(Session session, CardAnswerDAO answers) {
		this.session = session;
		this.answers = answers;
	}

	/**
	 * @param cards
	 *            Updates all these cards
	 */
	public void save(List<Card> cards) {
		cards.forEach(this.session::save);
	}

	public Card save(Card card) {
		session.save(card);
		return card;
	}

	public Card load(Long id) {
		return session.load(Card.class, id);
	}

	/**
	 * @param userId
	 *            The user id.
	 * @return Number of cards still to be repeated today, limited by the
	 *         daily maximum.
	 */
	public Long getRemainingForRepetitionToday(long userId) {
		// Example: 30 answered and 120 due gives practice min(100, 120) = 100, remaining max(100 -
		// 30, 0) = 70, result 70; with 120 answered, remaining clamps to 0.
		long answersToday = repetitionsAnsweredToday(userId);

		long practiceForToday = Math.min(MAX_FOR_TODAY,
				getTotalCardsForRepetitionToday(userId));

		long remainingForToday = Math.max(MAX_FOR_TODAY - answersToday, 0);

		return Math.min(remainingForToday, practiceForToday);
	}

	public Long repetitionsAnsweredToday(long userId) {
		return answers.repetitionsAnsweredToday(userId);
	}

	/**
	 * Counts cards strictly before the start of tomorrow, while getNextFor uses <= on the same
	 * bound.
	 */
	public Long getTotalCardsForRepetitionToday(long userId) {
		// TODO index on next_display_date ?
		return (Long) session
				.createQuery(
						"select count(*) from Card c where c.studentId = :studentId and nextDisplayDate < :tomorrowMidnight")
				.setParameter("studentId", userId)
				.setParameter("tomorrowMidnight", tomorrowMidnight())
				.uniqueResult();
	}

	public Long getNext(long userID, CardAvailability availability) {
		// Any value other than UNLIMITED, null included, takes the capped branch.
		if (CardAvailability.UNLIMITED.equals(availability)) {
			return getNextFor(userID);
		} else {
			if (answers.repetitionsAnsweredToday(userID) >= MAX_FOR_TODAY) {
				return null;
			} else {
				return getNextFor(userID);
			}
		}

	}

	/**
	 * Orders by due date and then id, so the earliest due card wins and ties resolve the same way
	 * each time; returns that card's repetition id, not its own id, or null when nothing is due.
	 */
	private Long getNextFor(long userID) {
		Optional<Card> next = Optional
				.ofNullable((Card) session
						.createQuery(
								"from Card c where c.studentId = :studentId and nextDisplayDate <= :tomorrowMidnight order by nextDisplayDate, id")
						.setParameter("studentId", userID)
						.setParameter("tomorrowMidnight", tomorrowMidnight())
						.setMaxResults(1).uniqueResult());
		return next.map(c -> c.getRepetitionId()).orElse(null);
	}

	/**
	 * If there is no card due before tomorrow, returns the fallback.
	 */
	public DateTime lastAnswerFromTodayOrElse(Long studentId, DateTime fallback) {
		// The latest date among the cards due before tomorrow.
		return Optional.ofNullable((DateTime) session
				.createQuery(
						"select nextDisplayDate from Card where nextDisplayDate < :tomorrowMidnight and studentId=:studentId order by nextDisplayDate desc")
				.setParameter("tomorrowMidnight", tomorrowMidnight())
				.setParameter("studentId", studentId).setMaxResults(1)
				.uniqueResult()).orElse(fallback);
	}

	/**
	 * Start of the next calendar day in the JVM's default time zone.
	 */
	private DateTime tomorrowMidnight() {
		return DateTime.now().plusDays(1).toLocalDate()
				.toDateTimeAtStartOfDay();
	}

	/**
	 * Looks up by student and repetition id; only when nothing matches is a new card saved and
	 * returned.
	 */
	public Card getOrCreate(SpacedRepetition repetition, final long userId) {
		return Optional
				.ofNullable(
						(Card) session
								.createQuery(
										"from Card where studentId = :studentId and repetitionId = :repetitionId")
								.setParameter("studentId", userId)
								.setParameter("repetitionId",
										repetition.getIdentifier())
								.setMaxResults(1).uniqueResult())
				.orElseGet(() -> save(new Card(repetition, userId)));
	}

}

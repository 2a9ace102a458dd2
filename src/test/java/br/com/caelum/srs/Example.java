/*
 * Runs the library end to end against a fresh in-memory H2 database. sessionFactory maps Card and
 * CardAnswer and has Hibernate create the schema. main wires CardDAO with a CardAnswerDAO on the
 * same session, as injection would. Inside one transaction it creates cards for two items, takes
 * the next due one, answers it EASY and saves it. It then prints the card's new state and today's
 * counts. CardDAOTest reuses sessionFactory to get its own empty database.
 */
package br.com.caelum.srs;

import br.com.caelum.srs.dao.CardAnswerDAO;
import br.com.caelum.srs.dao.CardDAO;
import br.com.caelum.srs.model.AnswerKind;
import br.com.caelum.srs.model.Card;
import br.com.caelum.srs.model.CardAnswer;
import br.com.caelum.srs.model.CardAvailability;
import br.com.caelum.srs.model.Difficulty;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.joda.time.DateTime;

/**
 * The host application's part: maps Card and CardAnswer over in-memory H2, builds CardDAO as
 * a CDI container would, and answers the next card of one student.
 */
public class Example {

	/**
	 * Held so that its level stays set: Hibernate's INFO lines would bury what is printed.
	 */
	private static final Logger HIBERNATE_LOG = Logger.getLogger("org.hibernate");

	/**
	 * A new, empty database each time.
	 */
	public static SessionFactory sessionFactory() {
		// Lowered before the factory is built, so the schema-creation logging is already filtered.
		HIBERNATE_LOG.setLevel(Level.WARNING);
		JdbcDataSource h2 = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive until the JVM exits. The
		// "create" setting drops and rebuilds its tables for each factory, which is what leaves it
		// empty.
		h2.setURL("jdbc:h2:mem:srs;DB_CLOSE_DELAY=-1");
		Configuration configuration = new Configuration()
				.addAnnotatedClass(Card.class)
				.addAnnotatedClass(CardAnswer.class)
				.setProperty(AvailableSettings.HBM2DDL_AUTO, "create");
		// Put into the properties map directly, because setProperty only takes strings and this
		// value is an object.
		configuration.getProperties().put(AvailableSettings.DATASOURCE, h2);
		return configuration.buildSessionFactory();
	}

	public static void main(String[] args) {
		long student = 7;
		try (SessionFactory factory = sessionFactory();
				Session session = factory.openSession()) {
			CardDAO cards = new CardDAO(session, new CardAnswerDAO(session));
			session.beginTransaction();
			// Each lambda stands for an item by the id it returns, 101 and 102.
			List<SpacedRepetition> items = Arrays.asList(() -> 101, () -> 102);
			items.forEach(item -> cards.getOrCreate(item, student));

			Long next = cards.getNext(student, CardAvailability.LIMITED);
			// A lambda returning next looks up the card created above rather than making another.
			Card card = cards.getOrCreate(() -> next, student);
			card.answer(Difficulty.EASY, DateTime.now(),
					AnswerKind.REPETITION_ANSWER);
			cards.save(card);
			session.getTransaction().commit();

			System.out.println("answered item " + next + " EASY: now "
					+ card.getState() + ", next display "
					+ card.getNextDisplayDate());
			// The counts run after the commit, on the same session.
			System.out.println("today: " + cards.repetitionsAnsweredToday(student)
					+ " answered, " + cards.getTotalCardsForRepetitionToday(student)
					+ " due, " + cards.getRemainingForRepetitionToday(student)
					+ " remaining; next item "
					+ cards.getNext(student, CardAvailability.LIMITED));
		}
	}

}

package br.com.caelum.srs.dao;

import br.com.caelum.srs.model.AnswerKind;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

import org.hibernate.Session;
import org.joda.time.DateTime;

@RequestScoped
public class CardAnswerDAO {

	private final Session session;

	/**
	 * No-arg constructor for the request-scope proxy; the session stays null on it.
	 */
	protected CardAnswerDAO() {
		this(null);
	}

	@Inject
	public CardAnswerDAO(Session session) {
		this.session = session;
	}

	/**
	 * @return Repetition answers this student gave since the start of today in the default
	 *         time zone; regular answers are not counted.
	 */
	public Long repetitionsAnsweredToday(long userId) {
		return (Long) session
				.createQuery(
						"select count(*) from CardAnswer a where a.card.studentId = :studentId and a.kind = :kind and a.answerDate >= :todayMidnight")
				.setParameter("studentId", userId)
				.setParameter("kind", AnswerKind.REPETITION_ANSWER)
				.setParameter("todayMidnight",
						DateTime.now().toLocalDate().toDateTimeAtStartOfDay())
				.uniqueResult();
	}

}

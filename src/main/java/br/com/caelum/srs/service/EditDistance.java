/*
 * Computes a case-insensitive edit distance between a correct answer and a guess, then scales it
 * by the correct answer's length into a difference between 0 and 1.
 */
package br.com.caelum.srs.service;

import javax.enterprise.inject.Vetoed;

@Vetoed
public class EditDistance {

	private String correct;
	private String guess;

	public EditDistance(String correct, String guess) {
		this.correct = correct;
		this.guess = guess;
	}

	public double difference() {
		int maxLength = correct.length();
		// An empty correct answer gives 0 whatever the guess is, which also avoids dividing by
		// zero.
		if (maxLength == 0) {
			return 0;
		}
		double distance = distance();
		double difference = distance / maxLength;
		// The distance can exceed the correct length: "a" against "xyz" gives 3 / 1 = 3, which is
		// clamped to 1.0.
		return Math.min(Math.max(difference, 0), 1.0);
	}

	public int distance() {

		final String word1 = correct.toLowerCase();
		final String word2 = guess.toLowerCase();

		final int length1 = word1.length();
		final int length2 = word2.length();

		int[][] distance = baseMatrixFor(length1, length2);

		for (int i = 1; i <= length1; i++) {
			for (int j = 1; j <= length2; j++) {

				// deletion or insertion
				int bestSoFar = Math.min(distance[i - 1][j], distance[i][j - 1]) + 1;

				boolean same = word1.charAt(i - 1) == word2.charAt(j - 1);
				int weight = same ? 0 : 1;

				// substitution
				int previous = distance[i - 1][j - 1];

				// Each cell holds the fewest edits that turn the first i characters of word1 into
				// the first j of word2, so "cat" against "cut" ends at 1.
				distance[i][j] = Math.min(bestSoFar, previous + weight);
			}
		}
		return distance[length1][length2];
	}

	private static int[][] baseMatrixFor(int length1, int length2) {
		// Row 0 and column 0 hold the cost of inserting or deleting every character of a prefix.
		int[][] distance = new int[length1 + 1][length2 + 1];

		for (int i = 0; i <= length1; i++) {
			distance[i][0] = i;
		}

		for (int i = 1; i <= length2; i++) {
			distance[0][i] = i;
		}
		return distance;
	}
}

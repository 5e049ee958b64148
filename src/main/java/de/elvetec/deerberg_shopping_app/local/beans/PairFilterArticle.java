/*
 * Bundles filters, a product array and an article count so a single method can return all three;
 * the constructor and setters store the given references as they are.
 */
package de.elvetec.deerberg_shopping_app.local.beans;

//Hilfsklasse um Rückgabe zu kapseln
public class PairFilterArticle {
	private Filter[] filters;
	private Product[] article;
	private int countArticles;

	/**
	 * countArticles is passed in separately and is not derived from the length of article, so the
	 * two can differ.
	 */
	public PairFilterArticle(Filter[] filters, Product[] article, int countArticles) {
		super();
		this.filters = filters;
		this.article = article;
		this.countArticles = countArticles;
	}

	public Filter[] getFilters() {
		return filters;
	}

	public void setFilters(Filter[] filters) {
		this.filters = filters;
	}

	public Product[] getArticle() {
		return article;
	}

	public void setArticle(Product[] article) {
		this.article = article;
	}

	public int getCountArticles() {
		return countArticles;
	}

	public void setCountArticles(int countArticles) {
		this.countArticles = countArticles;
	}

}

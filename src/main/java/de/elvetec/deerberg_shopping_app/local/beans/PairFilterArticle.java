package de.elvetec.deerberg_shopping_app.local.beans;

//Hilfsklasse um Rückgabe zu kapseln
public class PairFilterArticle {
	private Filter[] Filters;
	private Product[] Article;
	private int CountArticles;

	/**
	 * The arrays are stored as given, not copied. countArticles is passed separately and is not
	 * derived from the array length.
	 */
	public PairFilterArticle(Filter[] filters, Product[] article, int countArticles) {
		super();
		Filters = filters;
		Article = article;
		CountArticles = countArticles;
	}

	public Filter[] getFilters() {
		return Filters;
	}

	public void setFilters(Filter[] filters) {
		Filters = filters;
	}

	public Product[] getArticle() {
		return Article;
	}

	public void setArticle(Product[] article) {
		Article = article;
	}

	public int getCountArticles() {
		return CountArticles;
	}

	public void setCountArticles(int countArticles) {
		CountArticles = countArticles;
	}

}

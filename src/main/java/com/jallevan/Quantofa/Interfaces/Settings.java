/*
 * Shared constants. The news API endpoints go through APIProvider.onServer, so the quantofa.server
 * system property can swap their scheme and host. Alongside them are a terms page link, timing and
 * limit values, and fixed numeric IDs for comment categories.
 */
package com.jallevan.Quantofa.Interfaces;

import com.jallevan.Quantofa.Libraries.APIProvider;

public interface Settings {

    /*
     * URL
     */
    String newsURL = APIProvider.onServer("http://www.news.example/api/get_recent_posts/");
    String newsCategoriesURL = APIProvider.onServer("http://www.news.example/api/get_category_index/");
    /**
     * Callers append a category ID after id=, so ID 5 gives a query ending in count=20&id=5.
     */
    String newsFilteredByCategory = APIProvider.onServer("http://www.news.example/api/get_category_posts/?count=20&id=");

    /**
     * This link is not wrapped in onServer, so the server property leaves it unchanged.
     */
    String termsURL = "http://www.app.example/termini-e-condizioni/?exclude-menu=219055be7feecf287615d5a930e01346";

    /*
     * SETTINGS
     * */
    int splashScreenDuration = 100;
    int maxFavoriteTeamsAllowed = 12;

    /*
     * CATEGORY IDs FOR COMMENTS
     */
    int parataCategoryID = 1;
    int cornerCategoryID = 2;
    int punizioneCategoryID = 3;
    int goalCategoryID = 4;
    int rigoreCategoryID = 5;
    int ammonizioneCategoryID = 6;
    int sostituzioneCategoryID = 7;
    int infortunioCategoryID = 8;
    int rissaCategoryID = 9;
    int espulsioneCategoryID = 10;
    int partitaCategoryID = 11;

}

package com.jallevan.Quantofa.Libraries;

public class APIProvider {

    public static final String baseAPI = onServer("https://api.app.example");
    public static final String oldAPICompetitions = onServer("http://app.example/api/get-competitions.php");
    public static final String APIVersion = "v1";

    /*
     * API routes in relation to authentication
     */
    public static final String loginRoute = "auth/login";
    public static final String facebookLoginRoute = "auth/facebook";
    public static final String registrationRoute = "auth/register";
    public static final String logoutRoute = "auth/logout";
    public static final String passwordResetRoute = "auth/reset";
    public static final String changePasswordRoute = "auth/password/change";

    /*
     * API Routes
     */
    public static final String matchBase = "match";
    public static final String commentBase = "comment";
    public static final String commentActions = "comment/actions";

    /*
     * Getstream feed
     */
    public static final String getstreamFeed = "user/feed";

    /*
     * AD
     */
    public static final String ad = "ads";

    /*
     * VERSION
     */
    public static final String versionCheck = "app/android/version";

    /*
     * USER ATTRIBUTES
     */
    public static final String userAvatar = "user/avatar";
    public static final String userEditions = "user/editions";
    public static final String userModel = "user";

    /**
     * FREE COMMENT ACTIVATION/SUBSCRIPTION
     */
    public static final String freeCommentActivation = "user/free-comment/activate";
    public static final String freeCommentSubscription = "user/free-comment/subscribe";

    /**
     * APP INIT ROUTES
     */
    public static final String provinceRoute = "app/province";
    public static final String appInit = "app/init/android";

    /*
     * USER WIZARD
     */
    public static final String wizardUsername = "user/wizard/username";
    public static final String wizardCompleted = "user/wizard/complete";

    /*
     * USER TEAMS ROUTES
     */
    public static final String searchTeamByTerm = "app/teams";
    public static final String userTeams = "user/teams";

    /*
     * USER FAVORITE TEAMS FEED
     */
    public static final String favoriteTeamsFeed = "user/teams";

    /*
     * POINTS STANDING ROUTE
     */
    public static final String pointStandings = "ranking";

    /**
     * TOP RATED ROUTE
     */
    public static final String topRated = "user/top-rated";

    /*
     * The system property "quantofa.server" (e.g. "http://127.0.0.1:8080"), when set, takes the
     * place of the URL's scheme and host, so that the app talks to another server.
     */
    public static String onServer(String url) {
        String server = System.getProperty("quantofa.server", "");
        return server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /*
     * Build a route to the API
     */
    public static String buildRoute(String routeToBuild){
        return baseAPI + "/" + APIVersion + "/" + routeToBuild;
    }

}

/*
 * Part of the replacement server for the app's web API, the old scores API and the news site
 * (a local stand-in for tests and manual runs, not the real service).
 * The routes: each one works on the in-memory State and answers the JSON the app reads.
 */
package quantofa.server;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import quantofa.server.QuantofaServer.ApiError;
import quantofa.server.QuantofaServer.Req;
import quantofa.server.State.Comment;
import quantofa.server.State.Edition;
import quantofa.server.State.FeedNews;
import quantofa.server.State.Match;
import quantofa.server.State.Post;
import quantofa.server.State.Row;
import quantofa.server.State.Team;
import quantofa.server.State.User;

final class Api {

    static final int PAGE = 10, NEWS_PAGE = 20, MAX_FAVOURITES = 12;
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS").withZone(ZoneOffset.UTC);
    static final String[] META_KEYS = {"in_name", "in_number", "out_name", "out_number", "card_type"};

    private final QuantofaServer server;
    private final State st;
    private final SecureRandom random = new SecureRandom();

    Api(QuantofaServer server) {
        this.server = server;
        this.st = server.state;
    }

    Object handle(Req r) {
        if (r.is("POST", "/v1/auth/login")) return login(r);
        if (r.is("POST", "/v1/auth/facebook")) return facebook(r);
        if (r.is("POST", "/v1/auth/register")) return register(r);
        if (r.is("POST", "/v1/auth/reset")) return reset(r);
        if (r.is("GET", "/v1/app/province")) return provinces();
        if (r.is("GET", "/v1/app/init/android/*")) return Json.obj("update", version(r.arg(0)), "user", r.user == null ? null : user(r.user), "ad", ad());
        if (r.is("GET", "/v1/app/android/version/*")) return version(r.arg(0));
        if (r.is("GET", "/v1/ads")) return ad();
        if (r.is("GET", "/api/get-competitions.php")) return competitions(r);
        if (r.is("GET", "/api/get_category_index")) return categoryIndex();
        if (r.is("GET", "/api/get_recent_posts")) return posts(st.posts, r);
        if (r.is("GET", "/api/get_category_posts")) return categoryPosts(r);
        if (r.is("GET", "/api/get_post")) return post(r);

        User u = r.user;
        if (u == null) throw new ApiError(401, "Unauthenticated: missing or invalid token");
        if (r.is("GET", "/v1/auth/logout")) {
            st.tokens.remove(r.token);
            return ok("Logged out");
        }
        if (r.is("PATCH", "/v1/auth/password/change")) return changePassword(r, u);
        if (r.is("GET", "/v1/user")) return user(u);
        if (r.is("PATCH", "/v1/user")) return updateUser(r, u);
        if (r.is("DELETE", "/v1/user")) return deleteUser(r, u);
        if (r.is("POST", "/v1/user/avatar")) return avatar(r, u);
        if (r.is("GET", "/v1/user/editions")) return editions(u);
        if (r.is("GET", "/v1/user/teams")) return teams(u);
        if (r.is("POST", "/v1/user/teams")) return addTeam(r, u);
        if (r.is("DELETE", "/v1/user/teams")) return removeTeam(r, u);
        if (r.is("GET", "/v1/user/feed")) return feed(r, u);
        if (r.is("POST", "/v1/user/wizard/username")) return nickname(r, u);
        if (r.is("PATCH", "/v1/user/wizard/complete")) {
            u.wizardComplete = true;
            return ok("Wizard completed");
        }
        if (r.is("POST", "/v1/user/free-comment/subscribe")) return subscribe(r, u);
        if (r.is("POST", "/v1/user/free-comment/activate")) return activate(r, u);
        if (r.is("GET", "/v1/user/top-rated")) {
            List<Object> list = new ArrayList<>();
            for (User x : st.ranked()) if (list.size() < 10) list.add(user(x));
            return Json.obj("users", list);
        }
        if (r.is("GET", "/v1/user/*/stats")) return stats(someone(r.arg(0)));
        if (r.is("GET", "/v1/user/*/comments")) {
            User who = someone(r.arg(0));
            List<Comment> list = new ArrayList<>();
            for (Comment c : st.comments) if (c.user == who) list.add(c);
            return commentPage(list, r, u, null);
        }
        if (r.is("GET", "/v1/app/teams")) return search(r);
        if (r.is("GET", "/v1/ranking/*/*")) {
            List<Object> rows = new ArrayList<>();
            Edition e = edition(r.arg(0));
            for (Row row : st.standings(e)) rows.add(ranking(row, e));
            return rows;
        }
        if (r.is("GET", "/v1/match/*")) return match(match(r.arg(0)));
        if (r.is("GET", "/v1/match/*/comments")) {
            Match m = match(r.arg(0));
            List<Comment> list = new ArrayList<>();
            for (Comment c : st.comments) if (c.match == m) list.add(c);
            return commentPage(list, r, u, m);
        }
        if (r.is("POST", "/v1/match/*/comments")) return addComment(r, u, match(r.arg(0)));
        if (r.is("POST", "/v1/match/*/result")) return suggest(r, u, match(r.arg(0)));
        if (r.is("GET", "/v1/comment/actions/*")) {
            State.Category c = st.categories.get((int) id(r.arg(0)));
            if (c == null) throw new ApiError(404, "Unknown category");
            List<Object> list = new ArrayList<>();
            for (State.Action a : c.actions) list.add(Json.obj("id", a.id, "name", a.name));
            return list;
        }
        if (r.is("POST", "/v1/comment/*/like")) return like(u, id(r.arg(0)));
        throw new ApiError(404, "Unknown route " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> ok(String message) {
        return Json.obj("success", Json.obj("message", message));
    }

    static ApiError invalid(String what) {
        return new ApiError(422, "Validation failed: " + what);
    }

    static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "Not found: " + s);
        }
    }

    static int number(Req r, String key, int fallback) {
        try {
            return Integer.parseInt(r.param(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String abs(String path) {
        return path == null ? "" : path.startsWith("/") ? server.url() + path : path;
    }

    Match match(String s) {
        Match m = st.matches.get(id(s));
        if (m == null) throw new ApiError(404, "Unknown match");
        return m;
    }

    Edition edition(String s) {
        Edition e = st.editions.get(id(s));
        if (e == null) throw new ApiError(404, "Unknown edition");
        return e;
    }

    User someone(String s) {
        User u = st.users.get(id(s));
        if (u == null) throw new ApiError(404, "Unknown user");
        return u;
    }

    boolean provinceExists(int id) {
        for (State.Province p : st.provinces) if (p.id == id) return true;
        return false;
    }

    Map<String, Object> session(User u) {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        st.tokens.put(t.toString(), u);
        return Json.obj("token", t.toString(), "user", user(u));
    }

    static String season() {
        LocalDate d = LocalDate.now();
        int y = d.getMonthValue() >= 7 ? d.getYear() : d.getYear() - 1;
        return y + "/" + (y + 1);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? leading(x[k]) : 0, q = k < y.length ? leading(y[k]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static int leading(String s) {
        String digits = s.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---------------------------------------------------------------- JSON views

    Map<String, Object> user(User u) {
        return Json.obj("id", u.id, "facebook_id", u.facebookId, "facebook_gender", u.facebookGender, "email", u.email,
                "username", u.username, "first_name", u.firstName, "last_name", u.lastName, "avatar", abs(u.avatar),
                "id_province", u.idProvince, "free_comment_enabled", u.freeComment ? 1 : 0,
                "app_wizard_complete", u.wizardComplete ? 1 : 0, "number_comment", st.commentCount(u),
                "number_like", st.likeCount(u), "number_suggestion", st.suggestionCount(u), "number_share", 0,
                "yellow_cards", 0, "stars", st.stars(u), "ranking", st.rankTitle(u), "ranking_position", st.rankPosition(u));
    }

    static String status(Match m) {
        if (m.postponed) return "Rinviata";
        if (m.hasResult()) return "Terminata";
        return m.date.isAfter(LocalDate.now()) ? "In programma" : "In attesa del risultato";
    }

    Map<String, Object> match(Match m) {
        return Json.obj("id", m.id, "id_edition", m.edition.idEdition, "match_day", m.matchDay(), "fixture", m.fixture,
                "id_match_type", m.type(), "match_number", m.number, "status", status(m), "season", season(),
                "competition", m.edition.fullName,
                "teams", Json.obj("local", Json.obj("id", m.local.id, "name", m.local.name),
                        "visitor", Json.obj("id", m.visitor.id, "name", m.visitor.name)),
                "scores", Json.obj("local", m.shownLocal(), "visitor", m.shownVisitor()),
                "has_suggestions", m.hasResult(), "event_date", m.date.toString(), "match_time", m.edition.matchTime,
                "can_edit_result", m.canEdit(), "is_postponed", m.postponed ? "1" : "0");
    }

    Map<String, Object> competition(Match m) {
        return Json.obj("id", m.id, "id_edition", m.edition.idEdition, "match_number", m.number, "match_day", String.valueOf(m.matchDay()),
                "type_and_number", (m.type() == 1 ? "A" : "R") + m.matchDay(), "status", status(m),
                "match_date", m.date.format(DMY), "event_date", m.date.toString(), "match_time", m.edition.matchTime,
                "id_club_local", m.local.id, "local_club", m.local.name, "id_club_visitor", m.visitor.id,
                "visitor_club", m.visitor.name, "local_score", m.shownLocal(), "visitor_score", m.shownVisitor(),
                "editable", m.canEdit(), "can_edit_result", m.canEdit(), "is_postponed", m.postponed ? "1" : "0");
    }

    static Map<String, Object> edition(Edition e) {
        return Json.obj("id", e.id, "id_edition", e.idEdition, "name", e.name, "full_name", e.fullName, "slug", e.slug,
                "league", e.league, "id_league", String.valueOf(e.idLeague), "group", e.group, "region", e.region,
                "is_regional", e.regional, "province", e.province, "id_province", String.valueOf(e.idProvince));
    }

    static Map<String, Object> ranking(Row r, Edition e) {
        return Json.obj("id_club", r.club.id, "id_edition", e.idEdition, "team_name", r.club.name, "position", r.position,
                "games_played", r.played, "games_won", r.won, "games_draw", r.draw, "games_lost", r.lost,
                "games_postponed", r.postponed, "games_total", r.total, "goals_scored", r.scored,
                "goals_against", r.against, "points", r.points - r.penalty, "penalty", r.penalty, "season", season());
    }

    static Map<String, Object> team(Team t) {
        return Json.obj("id_club", t.club.id, "id_edition", t.edition.idEdition, "name", t.club.name,
                "league", t.edition.fullName, "group", t.edition.group, "full_name", t.edition.fullName);
    }

    Map<String, Object> comment(Comment c, User viewer) {
        Map<String, Object> meta = new LinkedHashMap<>();
        for (int k = 0; k < 4; k++) if (c.meta.containsKey(META_KEYS[k])) meta.put(META_KEYS[k], c.meta.get(META_KEYS[k]));
        String url = c.photo == null ? null : abs(c.photo);
        return Json.obj("id", c.id, "id_action", c.action == null ? 0 : c.action.id,
                "id_category", c.action == null ? 0 : c.action.category,
                "category_name", c.action == null ? "" : st.categories.get(c.action.category).name,
                "action_name", c.action == null ? "" : c.action.name, "message", c.message,
                "commented_for_team", c.team, "date", c.created.atZone(ZoneId.systemDefault()).format(DMY),
                "number_like", c.likes.size(), "liked", viewer != null && c.likes.contains(viewer.id),
                "photo", url == null ? null : Json.obj("original", url, "medium", url, "small", url),
                "meta_filtered", meta, "user", user(c.user), "local_team_name", c.match.local.name,
                "visitor_team_name", c.match.visitor.name, "match", match(c.match));
    }

    Map<String, Object> post(Post p) {
        return Json.obj("id", p.id, "title", p.title, "date", p.date.format(STAMP), "content", p.content,
                "categories", List.of(Json.obj("id", p.category.id, "slug", p.category.slug, "title", p.category.title)),
                "thumbnail_images", p.image == null ? "" : Json.obj("large", Json.obj("url", abs(p.image))));
    }

    // ---------------------------------------------------------------- accounts

    Object login(Req r) {
        User u = st.userByEmail(r.param("email"));
        if (u == null || u.password == null || !u.password.equals(r.param("password")))
            throw new ApiError(401, "Invalid credentials");
        return session(u);
    }

    Object facebook(Req r) {
        String fb = r.param("facebook_id").trim();
        if (fb.isEmpty()) throw invalid("facebook_id required");
        User u = null;
        for (User x : st.users.values()) if (!x.deleted && x.facebookId.equals(fb)) u = x;
        if (u == null) u = st.userByEmail(r.param("email"));
        if (u == null) {
            u = newUser(r.param("email").trim(), null, r.param("first_name"), r.param("last_name"));
            int p = number(r, "province", 12);
            u.idProvince = provinceExists(p) ? p : 12;
        }
        u.facebookId = fb;
        u.facebookGender = r.param("facebook_gender");
        return session(u);
    }

    User newUser(String email, String password, String first, String last) {
        User u = new User();
        u.id = st.nextUserId++;
        u.email = email;
        u.password = password;
        u.firstName = first.trim();
        u.lastName = last.trim();
        u.welcome = true;
        u.createdAt = Instant.now();
        st.users.put(u.id, u);
        return u;
    }

    Object register(Req r) {
        String email = r.param("email").trim(), password = r.param("password");
        int province = number(r, r.has("id_province") ? "id_province" : "province", -1);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("invalid email");
        if (st.userByEmail(email) != null) throw invalid("email already registered");
        if (password.length() < 6) throw invalid("password too short");
        if (r.param("first_name").isBlank() || r.param("last_name").isBlank()) throw invalid("name required");
        if (!provinceExists(province)) throw invalid("unknown province");
        User u = newUser(email, password, r.param("first_name"), r.param("last_name"));
        u.idProvince = province;
        return session(u);
    }

    Object reset(Req r) {
        User u = st.userByEmail(r.param("email"));
        if (u == null) throw new ApiError(404, "Unknown email");
        System.out.println("[server] password reset mail for " + u.email);
        return ok("Password reset instructions sent");
    }

    Object changePassword(Req r, User u) {
        String p = r.param("password");
        if (p.length() < 6 || !p.equals(r.param("password_confirmation"))) throw invalid("password too short or not confirmed");
        u.password = p;
        return ok("Password changed");
    }

    Object updateUser(Req r, User u) {
        if (r.has("id_province") || r.has("province")) {
            int p = number(r, r.has("id_province") ? "id_province" : "province", -1);
            if (!provinceExists(p)) throw invalid("unknown province");
            u.idProvince = p;
        }
        if (!r.param("first_name").isBlank()) u.firstName = r.param("first_name").trim();
        if (!r.param("last_name").isBlank()) u.lastName = r.param("last_name").trim();
        return user(u);
    }

    Object deleteUser(Req r, User u) {
        String p = r.param("password");
        if (u.password == null || !u.password.equals(p) || (r.has("password_confirmation") && !p.equals(r.param("password_confirmation"))))
            throw invalid("wrong password");
        u.deleted = true;
        u.username = "deleted_" + u.id;
        st.tokens.values().removeIf(x -> x == u);
        return ok("Account deleted");
    }

    Object avatar(Req r, User u) {
        QuantofaServer.Part f = r.files.get("avatar");
        if (f == null || f.data.length == 0) throw invalid("avatar file required");
        u.avatar = server.store("avatar_" + u.id, f);
        return Json.obj("success", Json.obj("message", "Avatar uploaded"), "avatar", abs(u.avatar));
    }

    Object nickname(Req r, User u) {
        String name = r.param("username").trim();
        if (name.length() < 4 || name.length() > 25) throw invalid("username must have 4 to 25 characters");
        for (User x : st.users.values())
            if (x != u && x.username.equalsIgnoreCase(name)) throw invalid("username taken");
        u.username = name;
        return ok("Username saved");
    }

    Object subscribe(Req r, User u) {
        String phone = r.param("phone_number").trim();
        if (phone.isEmpty()) throw invalid("phone number required");
        u.phoneNumber = phone;
        u.secretCode = String.format("%06d", random.nextInt(1000000));
        System.out.println("[server] free-comment code for user " + u.id + " (" + phone + "): " + u.secretCode);
        return ok("Code sent to " + phone);
    }

    Object activate(Req r, User u) {
        if (!u.paid) throw new ApiError(403, "Free comment subscription not paid");
        if (u.secretCode == null || !u.secretCode.equals(r.param("secret_code").trim())) throw invalid("wrong secret code");
        u.secretCode = null;
        u.freeComment = true;
        return ok("Free comment enabled");
    }

    Object stats(User u) {
        return Json.obj("username", u.username, "number_suggestion", st.suggestionCount(u), "yellow_cards", 0,
                "number_comment", st.commentCount(u), "stars", st.stars(u), "ranking_position", st.rankPosition(u),
                "ranking", st.rankTitle(u), "number_share", 0, "number_like", st.likeCount(u));
    }

    // ---------------------------------------------------------------- app settings

    Object provinces() {
        List<Object> list = new ArrayList<>();
        for (State.Province p : st.provinces) list.add(Json.obj("id", p.id, "name", p.name));
        return list;
    }

    Map<String, Object> version(String v) {
        return Json.obj("update_available", compareVersions(v, st.latestVersion) < 0,
                "backward_compatible", compareVersions(v, st.minVersion) >= 0);
    }

    Map<String, Object> ad() {
        Map<String, Object> ad = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : st.ad.entrySet())
            ad.put(e.getKey(), e.getValue() instanceof String ? abs((String) e.getValue()) : e.getValue());
        return ad;
    }

    // ---------------------------------------------------------------- teams

    Object search(Req r) {
        String q = r.param("q").trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        if (q.isEmpty()) return list;
        for (Edition e : st.editions.values())
            for (State.Club c : e.clubs)
                if (c.name.toLowerCase().contains(q) || e.fullName.toLowerCase().contains(q)) list.add(team(new Team(c, e)));
        return list;
    }

    Object editions(User u) {
        List<Edition> seen = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        for (Team t : u.favourites)
            if (!seen.contains(t.edition)) {
                seen.add(t.edition);
                list.add(edition(t.edition));
            }
        return list;
    }

    Object teams(User u) {
        List<Object> data = new ArrayList<>();
        for (Team t : u.favourites) {
            Map<String, Object> j = team(t);
            Match m = st.teamMatch(t);
            List<Row> rows = st.standings(t.edition);
            for (Row row : rows) {
                if (row.club == m.local) j.put("ranking", ranking(row, t.edition));
                if (row.club == m.visitor) j.put("ranking_other", ranking(row, t.edition));
            }
            j.put("match", match(m));
            data.add(j);
        }
        return Json.obj("data", data);
    }

    Team favourite(User u, Team t) {
        for (Team x : u.favourites) if (x.club == t.club && x.edition == t.edition) return x;
        return null;
    }

    Object addTeam(Req r, User u) {
        Team t = st.team(number(r, "id_club", -1), number(r, "id_edition", -1));
        if (t == null) throw new ApiError(404, "Unknown team");
        if (favourite(u, t) != null) throw invalid("team already in favourites");
        if (u.favourites.size() >= MAX_FAVOURITES) throw invalid("at most " + MAX_FAVOURITES + " favourite teams");
        u.favourites.add(t);
        return ok("Team added");
    }

    Object removeTeam(Req r, User u) {
        Team t = st.team(number(r, "id_club", -1), number(r, "id_edition", -1));
        Team f = t == null ? null : favourite(u, t);
        if (f == null) throw new ApiError(404, "Team not among the favourites");
        u.favourites.remove(f);
        return ok("Team removed");
    }

    // ---------------------------------------------------------------- comments and results

    Object commentPage(List<Comment> list, Req r, User viewer, Match m) {
        list.sort(Comparator.comparing((Comment c) -> c.created).thenComparingLong(c -> c.id).reversed());
        int page = Math.max(1, number(r, "page", 1)), last = Math.max(1, (list.size() + PAGE - 1) / PAGE);
        List<Object> out = new ArrayList<>();
        for (int k = (page - 1) * PAGE; k < Math.min(list.size(), page * PAGE); k++) out.add(comment(list.get(k), viewer));
        Map<String, Object> j = Json.obj("comments", out);
        if (m != null) j.put("match", match(m));
        j.put("last_page", last);
        return j;
    }

    Object addComment(Req r, User u, Match m) {
        Comment c = new Comment();
        c.user = u;
        c.match = m;
        c.team = number(r, "commented_for_team", 0);
        if (c.team != 1 && c.team != 2) throw invalid("commented_for_team must be 1 or 2");
        int action = number(r, "id_action", 0);
        if (action == 0) {
            if (!u.freeComment) throw new ApiError(403, "Free comment not enabled for this user");
            c.message = r.param("message").trim();
            if (c.message.length() <= 5) throw invalid("message too short");
            QuantofaServer.Part photo = r.files.get("photo");
            if (photo != null && photo.data.length > 0) c.photo = server.store("photo_" + u.id, photo);
        } else {
            c.action = st.actions.get(action);
            if (c.action == null) throw invalid("unknown action");
            c.message = r.param("message").trim();
            for (String k : META_KEYS) {
                String v = r.param("meta[" + k + "]");
                if (v.isEmpty()) continue;
                if (k.endsWith("name")) c.meta.put(k, v.trim());
                else if (v.trim().matches("\\d{1,3}")) c.meta.put(k, Integer.parseInt(v.trim()));
                else throw invalid(k + " must be a number");
            }
        }
        c.id = st.nextCommentId++;
        c.created = Instant.now();
        st.comments.add(c);
        return Json.obj("success", Json.obj("message", "Comment submitted"), "comment", comment(c, u));
    }

    Object like(User u, long id) {
        for (Comment c : st.comments) {
            if (c.id != id) continue;
            if (c.likes.remove(u.id)) return ok("Comment disliked");
            c.likes.add(u.id);
            return ok("Comment liked");
        }
        throw new ApiError(404, "Unknown comment");
    }

    Object suggest(Req r, User u, Match m) {
        if (!m.canEdit()) throw new ApiError(403, "Match result not editable");
        int l = number(r, "local_score", -1), v = number(r, "visitor_score", -1);
        if (l < 0 || v < 0 || l > 99 || v > 99) throw invalid("scores must be whole numbers from 0 to 99");
        State.Suggestion s = new State.Suggestion();
        s.user = u;
        s.match = m;
        s.local = l;
        s.visitor = v;
        s.at = Instant.now();
        st.suggestions.add(s);
        m.suggestedLocal = l;
        m.suggestedVisitor = v;
        return Json.obj("success", Json.obj("message", "Result suggested"), "match", match(m));
    }

    // ---------------------------------------------------------------- feed

    /** One activity of the feed; comment activities are rendered only when their page is asked for. */
    static final class Act {
        String verb, actor, object, group;
        Instant time;
        Comment comment;
        Map<String, Object> info;
    }

    Object feed(Req r, User u) {
        List<Act> acts = new ArrayList<>();
        if (u.welcome) {
            Act a = act("comment", "user_" + u.id, "welcome_" + u.id, "welcome", u.createdAt);
            a.info = Json.obj("welcome", "Benvenuto " + u.firstName + "! Aggiungi le tue squadre del cuore e commenta le loro partite.");
            acts.add(a);
        }
        int n = 0;
        for (FeedNews f : st.feedNews) {
            Act a = act(f.verb, f.actor, "news_" + f.post, "news_" + n++, f.time);
            a.info = Json.obj("issuer", f.actor, "created_at", f.time.atZone(ZoneId.systemDefault()).format(STAMP),
                    "title", f.title, "content", f.content, "image_url", abs(f.image),
                    "news_url", server.url() + "/api/get_post/?id=" + f.post);
            acts.add(a);
        }
        for (Comment c : st.comments) {
            boolean mine = c.user == u;
            for (Team t : u.favourites)
                mine |= t.edition == c.match.edition && (t.club == c.match.local || t.club == c.match.visitor);
            if (!mine) continue;
            Act a = act("comment", "user_" + c.user.id, "match_" + c.match.id, "match_" + c.match.id, c.created);
            a.comment = c;
            acts.add(a);
        }
        acts.sort(Comparator.comparing((Act a) -> a.time).reversed());
        Map<String, List<Act>> groups = new LinkedHashMap<>();
        for (Act a : acts) groups.computeIfAbsent(a.group, k -> new ArrayList<>()).add(a);
        List<List<Act>> all = new ArrayList<>(groups.values());
        int from = Math.max(0, number(r, "next", 0));
        List<Object> results = new ArrayList<>();
        for (int k = from; k < Math.min(all.size(), from + PAGE); k++) {
            List<Object> activities = new ArrayList<>();
            for (Act a : all.get(k))
                activities.add(Json.obj("id", a.object + "_" + a.time.toEpochMilli(), "verb", a.verb, "time", UTC.format(a.time),
                        "actor", a.actor, "object", a.object, "info", a.comment != null ? comment(a.comment, u) : a.info));
            results.add(Json.obj("verb", all.get(k).get(0).verb, "activity_count", activities.size(), "activities", activities));
        }
        return Json.obj("results", results, "next", from + PAGE < all.size() ? String.valueOf(from + PAGE) : "");
    }

    static Act act(String verb, String actor, String object, String group, Instant time) {
        Act a = new Act();
        a.verb = verb;
        a.actor = actor;
        a.object = object;
        a.group = group;
        a.time = time;
        return a;
    }

    // ---------------------------------------------------------------- old scores API

    Object competitions(Req r) {
        Edition e = edition(r.param("id_edition"));
        int fixture = st.currentFixture(e);
        if (r.has("match_day") && r.has("id_match_type"))
            fixture = number(r, "match_day", 0) + (number(r, "id_match_type", 1) == 2 ? e.legDays() : 0);
        List<Object> list = new ArrayList<>(), first = new ArrayList<>(), second = new ArrayList<>();
        for (Match m : e.matches) if (m.fixture == fixture) list.add(competition(m));
        for (int f = 1; f <= e.fixtureDates.size(); f++)
            (f <= e.legDays() ? first : second).add(Json.obj("match_day", String.valueOf(f <= e.legDays() ? f : f - e.legDays()),
                    "date", e.fixtureDates.get(f - 1).format(DMY)));
        return Json.obj("competitions", list, "dates-first-match", first, "dates-return-match", second,
                "competition-date", e.fixtureDates.get(st.currentFixture(e) - 1).format(DMY));
    }

    // ---------------------------------------------------------------- news site

    Object categoryIndex() {
        List<Object> list = new ArrayList<>();
        for (State.NewsCategory c : st.newsCategories) {
            int count = 0;
            for (Post p : st.posts) if (p.category == c) count++;
            list.add(Json.obj("id", c.id, "slug", c.slug, "title", c.title, "post_count", count));
        }
        return Json.obj("status", "ok", "count", list.size(), "categories", list);
    }

    Object categoryPosts(Req r) {
        int id = number(r, "id", -1);
        List<Post> list = new ArrayList<>();
        for (Post p : st.posts) if (p.category.id == id) list.add(p);
        return posts(list, r);
    }

    Object posts(List<Post> list, Req r) {
        int count = Math.max(1, number(r, "count", NEWS_PAGE)), page = Math.max(1, number(r, "page", 1));
        List<Object> out = new ArrayList<>();
        for (int k = (page - 1) * count; k < Math.min(list.size(), page * count); k++) out.add(post(list.get(k)));
        return Json.obj("status", "ok", "count", out.size(), "count_total", list.size(),
                "pages", Math.max(1, (list.size() + count - 1) / count), "posts", out);
    }

    Object post(Req r) {
        int id = number(r, "id", -1);
        for (Post p : st.posts) if (p.id == id) return Json.obj("status", "ok", "post", post(p));
        throw new ApiError(404, "Unknown post");
    }
}

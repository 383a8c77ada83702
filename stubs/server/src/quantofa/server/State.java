/*
 * Part of the replacement server for the app's web API, the old scores API and the news site
 * (a local stand-in for tests and manual runs, not the real service).
 * The in-memory state, seeded from seed.json, and what is derived from it (standings, user ranks,
 * current matches). Tests may read and change it directly, e.g. userByEmail(..).paid = true.
 */
package quantofa.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

    /** Days after a match in which fans may still suggest its result. */
    public static final int EDIT_DAYS = 3;
    static final String[] RANK_TITLES = {"Esordiente", "Tifoso", "Ultra", "Opinionista", "Esperto", "Veterano", "Leggenda"};

    public static class Province { public int id; public String name; }
    public static class Club { public long id; public String name; }
    public static class Action { public int id; public int category; public String name; }
    public static class Category { public int id; public String name; public final List<Action> actions = new ArrayList<>(); }

    public static class Edition {
        public long id, idEdition;
        public int idLeague, idProvince;
        public boolean regional;
        public String name, fullName, slug, league, group, region, province, matchTime;
        public final List<Club> clubs = new ArrayList<>();
        public final List<Match> matches = new ArrayList<>();
        /** Date of each fixture, 1-based fixture f at index f - 1; the first half is the first leg. */
        public final List<LocalDate> fixtureDates = new ArrayList<>();

        public int legDays() { return fixtureDates.size() / 2; }
    }

    /** A club in an edition, as searched for and kept among the favourites. */
    public static class Team {
        public final Club club;
        public final Edition edition;
        Team(Club club, Edition edition) { this.club = club; this.edition = edition; }
    }

    public static class Match {
        public long id;
        public Edition edition;
        public int fixture, number;
        public Club local, visitor;
        public LocalDate date;
        public boolean postponed;
        /** Official result, null when not known. */
        public Integer localScore, visitorScore;
        /** Latest result suggested by a fan, null when none. */
        public Integer suggestedLocal, suggestedVisitor;

        public boolean hasResult() { return suggestedLocal != null || localScore != null; }
        public int shownLocal() { return suggestedLocal != null ? suggestedLocal : localScore != null ? localScore : 0; }
        public int shownVisitor() { return suggestedVisitor != null ? suggestedVisitor : visitorScore != null ? visitorScore : 0; }
        public int type() { return fixture <= edition.legDays() ? 1 : 2; }
        public int matchDay() { return type() == 1 ? fixture : fixture - edition.legDays(); }

        public boolean canEdit() {
            LocalDate today = LocalDate.now();
            return !postponed && !date.isAfter(today) && !date.isBefore(today.minusDays(EDIT_DAYS));
        }
    }

    public static class User {
        public long id;
        public String email = "", password, facebookId = "", facebookGender = "", firstName = "", lastName = "";
        public String username = "", avatar = "/img/no-photo.png";
        public int idProvince;
        public boolean freeComment, wizardComplete, deleted;
        /** Set by tests only: the free-comment subscription has been paid for. */
        public boolean paid;
        /** Pending free-comment request: the phone number and the code "sent" to it. */
        public String phoneNumber, secretCode;
        public Instant createdAt = Instant.now();
        /** Registered through the app: the feed starts with a welcome card. */
        public boolean welcome;
        public final List<Team> favourites = new ArrayList<>();
    }

    public static class Comment {
        public long id;
        public User user;
        public Match match;
        public Action action;
        public String message = "";
        public int team;
        public Map<String, Object> meta = new LinkedHashMap<>();
        public String photo;
        public Instant created;
        public final Set<Long> likes = new LinkedHashSet<>();
    }

    public static class Suggestion {
        public User user;
        public Match match;
        public int local, visitor;
        public Instant at;
    }

    public static class NewsCategory { public int id; public String slug, title; }
    public static class Post { public long id; public NewsCategory category; public String title, content, image; public LocalDateTime date; }
    public static class FeedNews { public String verb, actor, title, content, image; public long post; public Instant time; }

    public String latestVersion, minVersion;
    public Map<String, Object> ad;
    public final List<Province> provinces = new ArrayList<>();
    public final Map<Integer, Category> categories = new LinkedHashMap<>();
    public final Map<Integer, Action> actions = new HashMap<>();
    public final Map<Long, Edition> editions = new LinkedHashMap<>();
    public final Map<Long, Match> matches = new LinkedHashMap<>();
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Suggestion> suggestions = new ArrayList<>();
    public final List<NewsCategory> newsCategories = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<FeedNews> feedNews = new ArrayList<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    long nextUserId = 1, nextCommentId = 1;

    /** The active (not deleted) user with this e-mail, or null. */
    public User userByEmail(String email) {
        if (email == null || email.isBlank()) return null;
        for (User u : users.values()) if (!u.deleted && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public Team team(long idClub, long idEdition) {
        Edition e = editions.get(idEdition);
        if (e != null) for (Club c : e.clubs) if (c.id == idClub) return new Team(c, e);
        return null;
    }

    // ---------------------------------------------------------------- derived values

    public static class Row {
        public Club club;
        public int position, played, won, draw, lost, postponed, total, scored, against, points, penalty;
    }

    /** The standings of an edition from the shown scores: 3/1/0 points, then goal difference, then goals scored. */
    public List<Row> standings(Edition e) {
        Map<Long, Row> rows = new LinkedHashMap<>();
        for (Club c : e.clubs) { Row r = new Row(); r.club = c; rows.put(c.id, r); }
        for (Match m : e.matches) {
            Row l = rows.get(m.local.id), v = rows.get(m.visitor.id);
            l.total++; v.total++;
            if (m.postponed) { l.postponed++; v.postponed++; continue; }
            if (!m.hasResult()) continue;
            int ls = m.shownLocal(), vs = m.shownVisitor();
            tally(l, ls, vs);
            tally(v, vs, ls);
        }
        List<Row> list = new ArrayList<>(rows.values());
        list.sort(Comparator.comparingInt((Row r) -> -r.points).thenComparingInt(r -> -(r.scored - r.against))
                .thenComparingInt(r -> -r.scored).thenComparing(r -> r.club.name));
        for (int k = 0; k < list.size(); k++) list.get(k).position = k + 1;
        return list;
    }

    private static void tally(Row r, int own, int other) {
        r.played++;
        r.scored += own;
        r.against += other;
        if (own > other) { r.won++; r.points += 3; } else if (own == other) { r.draw++; r.points++; } else r.lost++;
    }

    /** The current match day: the first one not older than the suggestion window, else the last. */
    public int currentFixture(Edition e) {
        LocalDate from = LocalDate.now().minusDays(EDIT_DAYS);
        for (int f = 1; f <= e.fixtureDates.size(); f++) if (!e.fixtureDates.get(f - 1).isBefore(from)) return f;
        return e.fixtureDates.size();
    }

    /** The team's current or next match, else its last one. */
    public Match teamMatch(Team t) {
        LocalDate from = LocalDate.now().minusDays(EDIT_DAYS);
        Match last = null;
        for (Match m : t.edition.matches) {
            if (m.local != t.club && m.visitor != t.club) continue;
            if (!m.date.isBefore(from)) return m;
            last = m;
        }
        return last;
    }

    public int commentCount(User u) {
        int n = 0;
        for (Comment c : comments) if (c.user == u) n++;
        return n;
    }

    /** Likes received on the user's comments. */
    public int likeCount(User u) {
        int n = 0;
        for (Comment c : comments) if (c.user == u) n += c.likes.size();
        return n;
    }

    public int suggestionCount(User u) {
        int n = 0;
        for (Suggestion s : suggestions) if (s.user == u) n++;
        return n;
    }

    public int activity(User u) {
        return commentCount(u) + likeCount(u) + suggestionCount(u);
    }

    public int stars(User u) {
        return Math.min(6, activity(u) / 4);
    }

    public String rankTitle(User u) {
        return RANK_TITLES[stars(u)];
    }

    /** Active users with a nickname, most active first (ties: older account first). */
    public List<User> ranked() {
        List<User> list = new ArrayList<>();
        Map<User, Integer> score = new HashMap<>();
        for (User u : users.values()) if (!u.deleted && !u.username.isEmpty()) { list.add(u); score.put(u, activity(u)); }
        list.sort(Comparator.comparingInt((User u) -> -score.get(u)).thenComparingLong(u -> u.id));
        return list;
    }

    public int rankPosition(User u) {
        int p = ranked().indexOf(u);
        return p < 0 ? users.size() : p + 1;
    }

    // ---------------------------------------------------------------- seed

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }
    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }
    static int num(Object o) { return ((Number) o).intValue(); }
    static String str(Object o) { return o == null ? "" : o.toString(); }

    public static State load(Path seed) throws Exception {
        Map<String, Object> s = map(Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        State st = new State();
        LocalDate today = LocalDate.now();
        ZoneId zone = ZoneId.systemDefault();
        Map<String, Object> app = map(s.get("app"));
        st.latestVersion = str(app.get("latest_version"));
        st.minVersion = str(app.get("min_version"));
        st.ad = map(s.get("ad"));
        for (Object o : list(s.get("provinces"))) {
            Province p = new Province();
            p.id = num(map(o).get("id"));
            p.name = str(map(o).get("name"));
            st.provinces.add(p);
        }
        for (Object o : list(s.get("categories"))) {
            Category c = new Category();
            c.id = num(map(o).get("id"));
            c.name = str(map(o).get("name"));
            for (Object ao : list(map(o).get("actions"))) {
                Action a = new Action();
                a.id = num(map(ao).get("id"));
                a.name = str(map(ao).get("name"));
                a.category = c.id;
                c.actions.add(a);
                st.actions.put(a.id, a);
            }
            st.categories.put(c.id, c);
        }
        for (Object o : list(s.get("editions"))) {
            Map<String, Object> m = map(o);
            Edition e = new Edition();
            e.id = num(m.get("id"));
            e.idEdition = num(m.get("id_edition"));
            e.name = str(m.get("name"));
            e.fullName = str(m.get("full_name"));
            e.slug = str(m.get("slug"));
            e.league = str(m.get("league"));
            e.idLeague = num(m.get("id_league"));
            e.group = str(m.get("group"));
            e.region = str(m.get("region"));
            e.regional = Boolean.TRUE.equals(m.get("is_regional"));
            e.province = str(m.get("province"));
            e.idProvince = num(m.get("id_province"));
            e.matchTime = str(m.get("match_time"));
            for (Object d : list(m.get("day_offsets"))) e.fixtureDates.add(today.plusDays(num(d)));
            Map<Long, Club> clubs = new HashMap<>();
            for (Object co : list(m.get("clubs"))) {
                Club c = new Club();
                c.id = num(map(co).get("id"));
                c.name = str(map(co).get("name"));
                e.clubs.add(c);
                clubs.put(c.id, c);
            }
            for (Object mo : list(m.get("matches"))) {
                Map<String, Object> mm = map(mo);
                Match x = new Match();
                x.id = num(mm.get("id"));
                x.edition = e;
                x.fixture = num(mm.get("fixture"));
                x.number = e.matches.size() + 1;
                x.local = clubs.get((long) num(mm.get("local")));
                x.visitor = clubs.get((long) num(mm.get("visitor")));
                x.date = e.fixtureDates.get(x.fixture - 1);
                x.postponed = Boolean.TRUE.equals(mm.get("postponed"));
                if (mm.get("score") != null) {
                    x.localScore = num(list(mm.get("score")).get(0));
                    x.visitorScore = num(list(mm.get("score")).get(1));
                }
                e.matches.add(x);
                st.matches.put(x.id, x);
            }
            st.editions.put(e.idEdition, e);
        }
        for (Object o : list(s.get("users"))) {
            Map<String, Object> m = map(o);
            User u = new User();
            u.id = num(m.get("id"));
            u.email = str(m.get("email"));
            u.password = str(m.get("password"));
            u.firstName = str(m.get("first_name"));
            u.lastName = str(m.get("last_name"));
            u.username = str(m.get("username"));
            u.idProvince = num(m.get("id_province"));
            u.wizardComplete = num(m.get("app_wizard_complete")) == 1;
            u.freeComment = num(m.get("free_comment_enabled")) == 1;
            u.createdAt = today.minusDays(60).atStartOfDay(zone).toInstant();
            for (Object f : list(m.get("favourites")))
                u.favourites.add(st.team(num(list(f).get(0)), num(list(f).get(1))));
            st.users.put(u.id, u);
            st.nextUserId = Math.max(st.nextUserId, u.id + 1);
        }
        for (Object o : list(s.get("comments"))) {
            Map<String, Object> m = map(o);
            Comment c = new Comment();
            c.id = st.nextCommentId++;
            c.user = st.users.get((long) num(m.get("user")));
            c.match = st.matches.get((long) num(m.get("match")));
            if (m.get("id_action") != null) c.action = st.actions.get(num(m.get("id_action")));
            c.message = str(m.get("message"));
            c.team = num(m.get("team"));
            if (m.get("meta") != null) c.meta.putAll(map(m.get("meta")));
            c.created = kickOff(c.match, zone).plusSeconds(60L * num(m.get("minutes")));
            for (Object l : list(m.get("likes"))) c.likes.add((long) num(l));
            st.comments.add(c);
        }
        for (Object o : list(s.get("suggestions"))) {
            Map<String, Object> m = map(o);
            Suggestion g = new Suggestion();
            g.user = st.users.get((long) num(m.get("user")));
            g.match = st.matches.get((long) num(m.get("match")));
            g.local = num(list(m.get("score")).get(0));
            g.visitor = num(list(m.get("score")).get(1));
            g.at = kickOff(g.match, zone).plusSeconds(60L * num(m.get("minutes")));
            g.match.suggestedLocal = g.local;
            g.match.suggestedVisitor = g.visitor;
            st.suggestions.add(g);
        }
        Map<Integer, NewsCategory> cats = new HashMap<>();
        for (Object o : list(s.get("news_categories"))) {
            NewsCategory c = new NewsCategory();
            c.id = num(map(o).get("id"));
            c.slug = str(map(o).get("slug"));
            c.title = str(map(o).get("title"));
            st.newsCategories.add(c);
            cats.put(c.id, c);
        }
        for (Object o : list(s.get("posts"))) {
            Map<String, Object> m = map(o);
            Post p = new Post();
            p.id = num(m.get("id"));
            p.category = cats.get(num(m.get("category")));
            p.title = str(m.get("title"));
            p.content = str(m.get("content"));
            p.image = (String) m.get("image");
            p.date = today.minusDays(num(m.get("days_ago"))).atTime(LocalTime.of(8 + (int) (p.id % 10), 15));
            st.posts.add(p);
        }
        st.posts.sort(Comparator.comparing((Post p) -> p.date).reversed());
        for (Object o : list(s.get("feed_news"))) {
            Map<String, Object> m = map(o);
            FeedNews n = new FeedNews();
            n.verb = str(m.get("verb"));
            n.actor = str(m.get("actor"));
            n.title = str(m.get("title"));
            n.content = str(m.get("content"));
            n.image = (String) m.get("image");
            n.post = num(m.get("post"));
            n.time = Instant.now().minusSeconds(3600L * num(m.get("hours_ago")));
            st.feedNews.add(n);
        }
        return st;
    }

    static Instant kickOff(Match m, ZoneId zone) {
        return m.date.atTime(LocalTime.parse(m.edition.matchTime)).atZone(zone).toInstant();
    }
}

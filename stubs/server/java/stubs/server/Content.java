// Replacement content server's catalogue: the editions, supplements, issues and articles computed from data/content.json.
package stubs.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Content {
    static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter MEDIUM = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);

    record Pub(String id, String title, boolean edition) {}

    record Art(String id, int page, String title, String byline, String text) {
        String file() {
            return "p" + page + "+" + id + ".html";
        }
    }

    record Issue(String id, Pub pub, LocalDate date, boolean digital, List<Map<String, Object>> pages, List<Art> articles) {
        String title() {
            return pub.title() + ", " + date.format(MEDIUM);
        }

        Art article(String articleId) {
            for (Art a : articles) if (a.id().equals(articleId)) return a;
            return null;
        }
    }

    final Map<String, Object> data;
    final String organization;
    final Map<String, Pub> pubs = new LinkedHashMap<>();
    /** Every issue, newest first (publications in data order within a day). */
    final List<Issue> issues = new ArrayList<>();
    final Map<String, Issue> issueById = new HashMap<>();
    final Map<String, Issue> issueOfArticle = new HashMap<>();

    Content(Path file) throws IOException {
        data = Json.map(Json.parse(Files.readString(file)));
        organization = (String) data.get("organization");
        List<Map<String, Object>> pageKinds = Json.maps(data.get("pages"));
        List<Map<String, Object>> pool = Json.maps(data.get("articles"));
        for (String group : List.of("editions", "supplements")) {
            for (Map<String, Object> p : Json.maps(data.get(group))) {
                Pub pub = new Pub((String) p.get("id"), (String) p.get("title"), group.equals("editions"));
                pubs.put(pub.id(), pub);
                List<String> digital = Json.strings(p.get("digital"));
                for (LocalDate day : days(p)) {
                    addIssue(pub, pubs.size(), (String) p.get("city"), day, digital.contains(day.toString()), pageKinds, pool);
                }
            }
        }
        issues.sort(Comparator.comparing(Issue::date).reversed());
    }

    private static List<LocalDate> days(Map<String, Object> p) {
        List<LocalDate> out = new ArrayList<>();
        if (p.containsKey("dates")) {
            for (String d : Json.strings(p.get("dates"))) out.add(LocalDate.parse(d));
        } else {
            LocalDate to = LocalDate.parse((String) p.get("to"));
            for (LocalDate d = LocalDate.parse((String) p.get("from")); !d.isAfter(to); d = d.plusDays(1)) out.add(d);
        }
        return out;
    }

    /** An issue has 2-3 pages and 3-4 articles, picked from the article pool by its date and publication. */
    private void addIssue(Pub pub, int pubNo, String city, LocalDate day, boolean digital,
                          List<Map<String, Object>> pageKinds, List<Map<String, Object>> pool) {
        String id = pub.id() + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE);
        long d = day.toEpochDay();
        int pageCount = 2 + (int) (d % 2);
        int articleCount = 3 + (int) (d / 2 % 2);
        List<Map<String, Object>> pages = new ArrayList<>();
        for (int n = 1; n <= pageCount; n++) {
            Map<String, Object> kind = pageKinds.get(n - 1);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("id", "p" + n);
            page.put("pageNo", String.valueOf(n));
            page.put("name", kind.get("name"));
            page.put("section", kind.get("section"));
            page.put("layoutDesk", kind.get("layoutDesk"));
            page.put("image", "p" + n + ".png");
            pages.add(page);
        }
        List<Art> articles = new ArrayList<>();
        for (int j = 0; j < articleCount; j++) {
            Map<String, Object> a = pool.get((int) ((d * 3 + pubNo * 5L + j) % pool.size()));
            String dateline = city + ", " + day.format(DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH)) + ": ";
            articles.add(new Art(id + "_a" + (j + 1), 1 + j * pageCount / articleCount,
                    (String) a.get("title"), (String) a.get("byline"), dateline + a.get("text")));
        }
        Issue issue = new Issue(id, pub, day, digital, pages, articles);
        issues.add(issue);
        issueById.put(id, issue);
        for (Art a : articles) issueOfArticle.put(a.id(), issue);
    }
}

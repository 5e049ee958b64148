/*
 * Stand-in for the shop's servers, which cannot be had here: the JSON API, the SOAP stock and cart
 * service, push registration, media, the cart and success pages and the nested pages. Every answer
 * is computed from the data file given on the command line. It listens on 127.0.0.1:80 (http) and
 * 127.0.0.1:443 (https, with the keystore given second); a hosts file points the app's server
 * names at it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds maps from the data file at start-up: by article id (the article JSON, its size facts, its
 * owning group and a stock count) and by category id (the node and its parent). Every request then
 * goes through handle, which picks a handler by path prefix and turns any exception into a 500
 * carrying the exception text. The JSON API, filter search, recommendations and SOAP stock lookups
 * all read those maps. Article ids join the group id, the colour code and the size option's name;
 * recommendations take the first five characters of an id as the group id, and facet reads the
 * colour code from characters 5 to 7. A SOAP createCart call stores its lines under the ids c1, c2
 * and so on, and the cart page lists them with prices. Only a POST to that cart's /order path
 * lowers stock, never below zero, and redirects to the first Base.url.successPurchase setting
 * value. Carts, subscribed device keys and stock counts are held only in memory and are never
 * written back to the data file.
 */
public class ShopServer implements HttpHandler {

    private static final String BASE = "http://shop.example";
    private static final String API = "/web/app.php/API/";
    private static final String SOAP_NS = "http://www.shop.example/ws/soap/AppService";
    private static final String[] FILTER_GROUPS = {"category", "color", "size", "brand"};

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final ArrayNode settings;
    /** Article id to article, in group, colour and size order. */
    private final Map<String, ObjectNode> articles = new LinkedHashMap<String, ObjectNode>();
    /** Article id to its facts: group, colour, size and brand option, category, price, stock. */
    private final Map<String, JsonNode> sizes = new HashMap<String, JsonNode>();
    private final Map<String, JsonNode> groupOf = new HashMap<String, JsonNode>();
    private final Map<String, Integer> stock = new HashMap<String, Integer>();
    /** Category id to its node and to its parent's id. */
    private final Map<String, JsonNode> categories = new HashMap<String, JsonNode>();
    private final Map<String, String> parentCategory = new HashMap<String, String>();
    private final Set<String> devices = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final Map<String, List<String[]>> carts = new HashMap<String, List<String[]>>();

    public static void main(String[] args) throws Exception {
        ShopServer shop = new ShopServer(new ObjectMapper().readTree(new FileInputStream(args[0])));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", shop);
        http.start();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(args[1]), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", shop);
        https.start();
        System.out.println("Shop server listening on 127.0.0.1:80 and :443 with " + args[0]);
    }

    ShopServer(JsonNode data) throws IOException {
        this.data = data;
        this.settings = (ArrayNode) mapper.readTree(data.get("settings").toString().replace("{BASE}", BASE));
        indexCategories(data.get("categories"), null);
        for (JsonNode group : data.get("groups")) {
            for (JsonNode color : group.get("colors")) {
                for (JsonNode size : color.get("sizes")) {
                    String id = group.get("id").asText() + color.get("code").asText() + "-" + option(size.get("option").asText()).get("name").asText();
                    articles.put(id, article(id, group, color, size));
                    sizes.put(id, size);
                    groupOf.put(id, group);
                    stock.put(id, size.get("stock").asInt());
                }
            }
        }
    }

    private void indexCategories(JsonNode list, String parent) {
        for (JsonNode category : list) {
            categories.put(category.get("id").asText(), category);
            parentCategory.put(category.get("id").asText(), parent);
            indexCategories(category.get("child"), category.get("id").asText());
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith(API)) {
                JsonNode answer = api(path.substring(API.length()), body.length == 0 ? mapper.createObjectNode() : mapper.readTree(new String(body, StandardCharsets.UTF_8)));
                if (answer == null) {
                    send(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", mapper.writeValueAsBytes(answer));
                }
            } else if (path.equals("/ws/soap")) {
                soap(exchange, body);
            } else if (path.startsWith("/media/")) {
                media(exchange, path);
            } else if (path.startsWith("/shop/cart/")) {
                cart(exchange, path.substring("/shop/cart/".length()));
            } else if (path.startsWith("/pages/") && path.endsWith(".html")) {
                page(exchange, path.substring("/pages/".length(), path.length() - ".html".length()));
            } else if (path.equals("/shop/success")) {
                html(exchange, 200, "<h1>Vielen Dank für Ihre Bestellung</h1>");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- JSON API

    /** Answers /API/&lt;what&gt;/&lt;get&gt;, or null for an unknown request or article. */
    JsonNode api(String action, JsonNode request) {
        String value = request.path("value").getTextValue();
        ArrayNode result = mapper.createArrayNode();
        if (action.equals("system/getSystemValue")) {
            ObjectNode system = result.addObject();
            system.put("name", value);
            JsonNode version = data.path("settingsVersion");
            system.put("value", version.isTextual() ? version.asText() : Long.toHexString(crc(settings.toString().getBytes(StandardCharsets.UTF_8))));
            return result;
        } else if (action.equals("settings/getAllSettings")) {
            return settings;
        } else if (action.equals("data/getAllCategories")) {
            return categoryTree(data.get("categories"));
        } else if (action.equals("data/subscribeDevice")) {
            if (request.path("subscribe").asBoolean()) {
                devices.add(request.path("deviceKey").asText());
            } else {
                devices.remove(request.path("deviceKey").asText());
            }
            ObjectNode answer = mapper.createObjectNode();
            answer.put("subscribed", devices.size());
            return answer;
        } else if (action.equals("data/getArticlesInGroupByArticleId") || action.equals("data/getArticlesByGroupId")) {
            JsonNode group = action.endsWith("ByArticleId") ? groupOf.get(value) : null;
            String groupId = group != null ? group.get("id").asText() : value;
            for (Map.Entry<String, ObjectNode> article : articles.entrySet()) {
                if (groupOf.get(article.getKey()).get("id").asText().equals(groupId)) {
                    result.add(article.getValue());
                }
            }
            return result.size() == 0 ? null : result;
        } else if (action.equals("data/getArticleById")) {
            if (!articles.containsKey(value)) {
                return null;
            }
            result.add(articles.get(value));
            return result;
        } else if (action.equals("data/getArticlesByIds")) {
            for (JsonNode id : request.path("ids")) {
                if (articles.containsKey(id.asText())) {
                    result.add(articles.get(id.asText()));
                }
            }
            return result;
        } else if (action.equals("data/getRecommendationArticles")) {
            return recommendations(request.path("articleId").asText());
        } else if (action.equals("data/getArticlesByFilters")) {
            return articlesByFilters(request);
        }
        return null;
    }

    private ArrayNode categoryTree(JsonNode list) {
        ArrayNode tree = mapper.createArrayNode();
        for (JsonNode category : list) {
            ObjectNode node = tree.addObject();
            node.put("id", category.get("id").asText());
            node.put("order", category.get("order").asInt());
            node.put("name", category.get("name").asText());
            node.put("image", category.path("image").getTextValue());
            node.put("child", categoryTree(category.get("child")));
        }
        return tree;
    }

    private ObjectNode article(String id, JsonNode group, JsonNode color, JsonNode size) {
        ObjectNode article = mapper.createObjectNode();
        article.put("ARTICLEGROUPID", group.get("id").asText());
        article.put("ARTICLEID", id);
        article.put("HARDFACTS", group.get("hardFacts").asText());
        article.put("SOFTFACTS", group.get("softFacts").asText());
        article.put("NAME", group.get("name").asText());
        ArrayNode images = article.putArray("IMAGES");
        int order = 1;
        for (JsonNode image : color.get("images")) {
            ObjectNode node = images.addObject();
            node.put("IMAGEORDER", order++);
            node.put("SRC", BASE + "/media/" + image.asText());
        }
        ObjectNode price = article.putObject("ARTICLEPRICE");
        price.put("PRICE", size.get("price").asText());
        if (present(size, "salePrice")) {
            price.put("SALEPRICE", size.get("salePrice").asText());
        }
        ArrayNode attributes = article.putArray("attributes");
        attribute(attributes, "color", optionNode(color.get("option").asText()));
        attribute(attributes, "size", optionNode(size.get("option").asText()));
        attribute(attributes, "brand", optionNode(group.get("brand").asText()));
        JsonNode category = categories.get(group.get("category").asText());
        ObjectNode categoryOption = mapper.createObjectNode();
        categoryOption.put("order", category.get("order").asInt());
        categoryOption.put("id", category.get("id").asText());
        categoryOption.put("name", category.get("name").asText());
        ArrayNode path = categoryOption.putArray("path");
        List<String> names = new ArrayList<String>();
        for (String parent = parentCategory.get(category.get("id").asText()); parent != null; parent = parentCategory.get(parent)) {
            names.add(0, categories.get(parent).get("name").asText());
        }
        for (String name : names) {
            path.add(name);
        }
        attribute(attributes, "category", categoryOption);
        String status = size.get("availability").asText();
        ObjectNode availability = mapper.createObjectNode();
        availability.put("id", status);
        availability.put("name", deliveryLabel(status));
        attribute(attributes, "availability", availability);
        return article;
    }

    private void attribute(ArrayNode attributes, String id, ObjectNode option) {
        JsonNode labels = data.get("attributes").get(id);
        ObjectNode attribute = attributes.addObject();
        attribute.put("id", id);
        attribute.put("name", labels.get("name").asText());
        attribute.put("allValuesName", labels.path("allValuesName").getTextValue());
        attribute.put("option", option);
    }

    private JsonNode option(String id) {
        return data.get("options").get(id);
    }

    private ObjectNode optionNode(String id) {
        JsonNode option = option(id);
        ObjectNode node = mapper.createObjectNode();
        node.put("order", option.get("order").asInt());
        node.put("id", id);
        node.put("name", option.get("name").asText());
        if (present(option, "image")) {
            node.put("image", BASE + "/media/" + option.get("image").asText());
        }
        return node;
    }

    private String deliveryLabel(String status) {
        List<String> statuses = settingValues("Delivery.statuses");
        List<String> labels = settingValues("Delivery.labels");
        int index = statuses.indexOf(status);
        return index >= 0 && index < labels.size() ? labels.get(index) : status;
    }

    private List<String> settingValues(String alias) {
        List<String> values = new ArrayList<String>();
        for (JsonNode setting : settings) {
            if (setting.get("alias").asText().equalsIgnoreCase(alias)) {
                for (JsonNode value : setting.get("values")) {
                    values.add(value.asText());
                }
            }
        }
        return values;
    }

    /** One article per other group: the group's own list, else its category's, then the rest. */
    private ArrayNode recommendations(String articleId) {
        String groupId = articleId.length() > 5 ? articleId.substring(0, 5) : articleId;
        JsonNode own = null;
        for (JsonNode group : data.get("groups")) {
            if (group.get("id").asText().equals(groupId)) {
                own = group;
            }
        }
        List<String> groupIds = new ArrayList<String>();
        if (own != null) {
            for (JsonNode id : own.path("recommend")) {
                groupIds.add(id.asText());
            }
            for (int pass = 0; pass < 2; pass++) {
                for (JsonNode group : data.get("groups")) {
                    boolean sameCategory = group.get("category").equals(own.get("category"));
                    if ((pass == 0) == sameCategory && !groupIds.contains(group.get("id").asText())) {
                        groupIds.add(group.get("id").asText());
                    }
                }
            }
            groupIds.remove(groupId);
        }
        ArrayNode result = mapper.createArrayNode();
        for (String id : groupIds.subList(0, Math.min(6, groupIds.size()))) {
            for (Map.Entry<String, ObjectNode> article : articles.entrySet()) {
                if (groupOf.get(article.getKey()).get("id").asText().equals(id)) {
                    result.add(article.getValue());
                    break;
                }
            }
        }
        return result;
    }

    /** The option or category id an article has in a filter group. */
    private String facet(String articleId, String filterGroup) {
        JsonNode group = groupOf.get(articleId);
        if (filterGroup.equals("category")) {
            return group.get("category").asText();
        } else if (filterGroup.equals("brand")) {
            return group.get("brand").asText();
        } else if (filterGroup.equals("size")) {
            return sizes.get(articleId).get("option").asText();
        }
        String code = articleId.substring(5, 7);
        for (JsonNode color : group.get("colors")) {
            if (color.get("code").asText().equals(code)) {
                return color.get("option").asText();
            }
        }
        return null;
    }

    /** The filter group an id belongs to, or null for an unknown id. */
    private String filterGroupOf(String id) {
        if (categories.containsKey(id)) {
            return "category";
        }
        JsonNode option = option(id);
        return option == null ? null : option.get("attribute").asText();
    }

    private boolean matches(String articleId, String filterId) {
        String group = filterGroupOf(filterId);
        String own = facet(articleId, group);
        if (group.equals("category")) {
            for (String id = own; id != null; id = parentCategory.get(id)) {
                if (id.equals(filterId)) {
                    return true;
                }
            }
            return false;
        }
        return filterId.equals(own);
    }

    /** Articles that match the search and every known filter outside the skipped group. */
    private List<String> candidates(String search, List<String> filters, String skippedGroup) {
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, ObjectNode> entry : articles.entrySet()) {
            boolean ok = search == null || (entry.getKey() + " " + entry.getValue().get("NAME").asText() + " " + entry.getValue().get("HARDFACTS").asText()
                    + " " + entry.getValue().get("SOFTFACTS").asText()).toLowerCase(Locale.GERMAN).contains(search.toLowerCase(Locale.GERMAN));
            for (String filter : filters) {
                ok &= filterGroupOf(filter).equals(skippedGroup) || matches(entry.getKey(), filter);
            }
            if (ok) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /** One article per group: the first variant that matches. */
    private List<String> perGroup(List<String> articleIds) {
        Map<String, String> first = new LinkedHashMap<String, String>();
        for (String id : articleIds) {
            String group = groupOf.get(id).get("id").asText();
            if (!first.containsKey(group)) {
                first.put(group, id);
            }
        }
        return new ArrayList<String>(first.values());
    }

    private ObjectNode articlesByFilters(JsonNode request) {
        int start = request.path("start").asInt(1);
        int count = request.path("count").asInt(10);
        String search = request.path("search").getTextValue();
        List<String> filters = new ArrayList<String>();
        for (JsonNode filter : request.path("filters")) {
            if (filter.isTextual() && filterGroupOf(filter.asText()) != null) {
                filters.add(filter.asText());
            }
        }
        List<String> hits = perGroup(candidates(search, filters, null));
        ObjectNode result = mapper.createObjectNode();
        ArrayNode groups = result.putArray("Filters");
        if (request.path("visibleFilters").asBoolean()) {
            for (String filterGroup : FILTER_GROUPS) {
                JsonNode labels = data.get("attributes").get(filterGroup);
                List<String> facetHits = candidates(search, filters, filterGroup);
                ObjectNode group = groups.addObject();
                group.put("ATTRIBUTEID", labels.get("filterId").asText());
                group.put("ATTRIBUTENAME", labels.get("name").asText());
                group.put("ATTRIBUTEOPTIONS", filterGroup.equals("category")
                        ? categoryOptions(data.get("categories"), facetHits, labels)
                        : facetOptions(filterGroup, facetHits, labels));
            }
        }
        result.put("CountArticles", hits.size());
        ArrayNode page = result.putArray("Article");
        for (int i = (start - 1) * count; i >= 0 && i < Math.min(hits.size(), start * count); i++) {
            page.add(articles.get(hits.get(i)));
        }
        return result;
    }

    private ArrayNode categoryOptions(JsonNode list, List<String> hits, JsonNode labels) {
        ArrayNode options = mapper.createArrayNode();
        for (JsonNode category : list) {
            String id = category.get("id").asText();
            List<String> inCategory = new ArrayList<String>();
            for (String hit : hits) {
                if (matches(hit, id)) {
                    inCategory.add(hit);
                }
            }
            if (!inCategory.isEmpty()) {
                ObjectNode option = filterOption(id, category.get("name").asText(), perGroup(inCategory).size(), null, labels);
                option.put("PARENT", parentCategory.get(id));
                option.put("child", categoryOptions(category.get("child"), inCategory, labels));
                options.add(option);
            }
        }
        return options;
    }

    private ArrayNode facetOptions(String filterGroup, List<String> hits, JsonNode labels) {
        Map<String, List<String>> byOption = new HashMap<String, List<String>>();
        for (String hit : hits) {
            String id = facet(hit, filterGroup);
            if (!byOption.containsKey(id)) {
                byOption.put(id, new ArrayList<String>());
            }
            byOption.get(id).add(hit);
        }
        ArrayNode options = mapper.createArrayNode();
        for (Iterator<String> ids = data.get("options").getFieldNames(); ids.hasNext(); ) {
            String id = ids.next();
            if (byOption.containsKey(id)) {
                JsonNode option = option(id);
                String image = present(option, "image") ? BASE + "/media/" + option.get("image").asText() : null;
                options.add(filterOption(id, option.get("name").asText(), perGroup(byOption.get(id)).size(), image, labels));
            }
        }
        return options;
    }

    private ObjectNode filterOption(String id, String name, int count, String image, JsonNode labels) {
        ObjectNode option = mapper.createObjectNode();
        option.put("ID", id);
        option.put("ATTRIBUTEID", labels.get("filterId").asText());
        option.put("NAME", name);
        option.put("ATTRIBUTENAME", labels.get("name").asText());
        option.put("COUNT", count);
        if (image != null) {
            option.put("IMAGE", image);
        }
        return option;
    }

    // ---------------------------------------------------------------- SOAP

    private void soap(HttpExchange exchange, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
        Element request = firstElement(child(envelope, "Body"));
        String answer;
        int status = 200;
        if (request != null && request.getLocalName().equals("productCode")) {
            answer = "<ns1:checkAvailabilityResponse>" + availability(text(child(request, "productCode"))) + "</ns1:checkAvailabilityResponse>";
        } else if (request != null && request.getLocalName().equals("createCart")) {
            String fault = null;
            List<String[]> lines = new ArrayList<String[]>();
            for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && "entry".equals(node.getLocalName())) {
                    String code = text(child((Element) node, "productCode"));
                    int quantity = Integer.parseInt(text(child((Element) node, "quantity")));
                    if (!articles.containsKey(code)) {
                        fault = "Unknown article " + code;
                    } else if (quantity < 1 || (quantity > stock.get(code) && !"yellow".equals(sizes.get(code).get("availability").asText()))) {
                        fault = "Not enough stock for " + code;
                    }
                    lines.add(new String[]{code, String.valueOf(quantity)});
                }
            }
            if (lines.isEmpty()) {
                fault = "Empty cart";
            }
            if (fault == null) {
                String id;
                synchronized (carts) {
                    id = "c" + (carts.size() + 1);
                    carts.put(id, lines);
                }
                answer = "<ns1:createCartResponse>" + BASE + "/shop/cart/" + id + "</ns1:createCartResponse>";
            } else {
                status = 500;
                answer = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + fault + "</faultstring></SOAP-ENV:Fault>";
            }
        } else {
            status = 500;
            answer = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Unknown operation</faultstring></SOAP-ENV:Fault>";
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\""
                + SOAP_NS + "\"><SOAP-ENV:Body>" + answer + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        send(exchange, status, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private String availability(String code) {
        JsonNode size = sizes.get(code);
        if (size == null) {
            return "<error><statusCode>404</statusCode><description>Artikel " + code + " nicht gefunden</description></error>";
        }
        int level = stock.get(code);
        String status = size.get("availability").asText();
        if (level == 0 && !status.equals("yellow")) {
            status = "red";
        }
        boolean reduced = present(size, "salePrice");
        String xml = "<stockLevel>" + level + "</stockLevel><availability>" + status + "</availability><price>"
                + units(reduced ? size.get("salePrice").asInt() : size.get("price").asInt()) + "</price>";
        return reduced ? xml + "<oldPrice>" + units(size.get("price").asInt()) + "</oldPrice>" : xml;
    }

    private static String units(int cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    // ---------------------------------------------------------------- pages and media

    private void cart(HttpExchange exchange, String rest) throws IOException {
        boolean order = rest.endsWith("/order");
        String id = order ? rest.substring(0, rest.length() - "/order".length()) : rest;
        List<String[]> lines;
        synchronized (carts) {
            lines = carts.get(id);
        }
        if (lines == null) {
            html(exchange, 404, "<h1>Warenkorb nicht gefunden</h1>");
        } else if (order && exchange.getRequestMethod().equals("POST")) {
            synchronized (stock) {
                for (String[] line : lines) {
                    stock.put(line[0], Math.max(0, stock.get(line[0]) - Integer.parseInt(line[1])));
                }
            }
            exchange.getResponseHeaders().set("Location", settingValues("Base.url.successPurchase").get(0));
            send(exchange, 303, "text/plain", new byte[0]);
        } else {
            StringBuilder page = new StringBuilder("<h1>Warenkorb</h1><table>");
            int total = 0;
            for (String[] line : lines) {
                JsonNode size = sizes.get(line[0]);
                int unit = present(size, "salePrice") ? size.get("salePrice").asInt() : size.get("price").asInt();
                total += unit * Integer.parseInt(line[1]);
                page.append("<tr><td>").append(articles.get(line[0]).get("NAME").asText()).append(" ").append(line[0])
                        .append("</td><td>").append(line[1]).append(" x ").append(units(unit)).append("</td></tr>");
            }
            page.append("</table><p>Summe: ").append(units(total)).append("</p><form method=\"post\" action=\"/shop/cart/")
                    .append(id).append("/order\"><button type=\"submit\">Kaufen</button></form>");
            html(exchange, 200, page.toString());
        }
    }

    private void page(HttpExchange exchange, String id) throws IOException {
        JsonNode page = data.path("pages").path(id);
        if (page.isMissingNode()) {
            html(exchange, 404, "<h1>Seite nicht gefunden</h1>");
            return;
        }
        StringBuilder html = new StringBuilder("<h1>").append(page.get("title").asText()).append("</h1>");
        if (page.path("catalog").asBoolean()) {
            for (JsonNode group : data.get("groups")) {
                for (JsonNode color : group.get("colors")) {
                    String product = group.get("id").asText() + color.get("code").asText();
                    html.append("<p><a href=\"").append(BASE).append("/www.shop.example/catalog/product/").append(product).append(".html\">")
                            .append(group.get("name").asText()).append("</a></p>");
                }
            }
        } else {
            html.append(page.path("html").asText());
        }
        html(exchange, 200, html.toString());
    }

    /** Images are a solid colour taken from the path, sized by wid and hei; videos are bytes. */
    private void media(HttpExchange exchange, String path) throws IOException {
        if (path.endsWith(".mp4")) {
            byte[] video = new byte[2048];
            for (int i = 0; i < video.length; i++) {
                video[i] = (byte) (path.hashCode() >> (i % 24));
            }
            send(exchange, 200, "video/mp4", video);
            return;
        }
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int width = Math.max(1, Math.min(1024, parse(query.get("wid"), 64)));
        int height = Math.max(1, Math.min(1024, parse(query.get("hei"), width)));
        send(exchange, 200, "image/png", png(width, height, path.hashCode()));
    }

    private static boolean present(JsonNode node, String field) {
        return node.has(field) && !node.get(field).isNull();
    }

    private static int parse(String number, int fallback) {
        try {
            return number == null ? fallback : Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static long crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    // ---------------------------------------------------------------- plumbing

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html;charset=utf-8", ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

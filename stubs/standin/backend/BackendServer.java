package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST backend (the game's server, which can't be had): a small HTTP server
 * on 127.0.0.1 that keeps users, daily games, challenges, vacation flags and GCM registration ids
 * in memory, loaded from a JSON data file, and changes them on each request. It answers the
 * requests that LoadHelper builds ({"status": "success", "data": ...}, or {"status": "error",
 * "code": N, "message": ...} with the codes of ServerErrorCodes), the Facebook Graph paths the app
 * calls (under /graph) and plain pages for the tournaments, stats and membership links.
 * <p>
 * Run: {@code BackendServer <port> <data.json>} (port 0 picks a free one).
 */
public class BackendServer {

    static final int MISSING_PARAMETER = 1;
    static final int INVALID_USERNAME_PASSWORD = 5;
    static final int INVALID_FACEBOOK_TOKEN = 6;
    static final int NOT_FOUND = 7;
    static final int INVALID_COMMAND = 8;
    static final int INVALID_LOGIN_TOKEN = 65;
    static final int GCM_ALREADY_REGISTERED = 125;

    private static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    private static final Pattern GAME_ACTION = Pattern.compile("/v1/games/daily/(\\d+)/action");
    private static final Pattern CHALLENGE = Pattern.compile("/v1/games/daily/challenges/(\\d+)");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final JsonArray users;
    private final JsonArray games;
    private final JsonArray challenges;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private long nextGameId = 1;
    private long nextChallengeId = 1;

    /**
     * Loads the data file and binds 127.0.0.1:port; start() starts serving.
     */
    public BackendServer(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        users = array(data, "users");
        games = array(data, "games");
        challenges = array(data, "challenges");
        for (JsonElement game : games) {
            nextGameId = Math.max(nextGameId, game.getAsJsonObject().get("id").getAsLong() + 1);
        }
        for (JsonElement challenge : challenges) {
            nextChallengeId = Math.max(nextChallengeId, challenge.getAsJsonObject().get("challenge_id").getAsLong() + 1);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: BackendServer <port> <data.json>");
            System.exit(2);
        }
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]), args[1]);
        backend.start();
        System.out.println("Backend stand-in at " + backend.getBaseUrl() + " (Graph at " + backend.getBaseUrl() + "/graph)");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * A copy of the user's record as the server holds it now, or null.
     */
    public synchronized JsonObject getUser(String username) {
        JsonObject user = findBy(users, "username", username);
        return user == null ? null : user.deepCopy();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = readParams(exchange);
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/graph/")) {
                synchronized (this) {
                    graph(exchange, path.substring("/graph/".length()), params);
                }
            } else if (path.equals("/tournaments") || path.equals("/stats") || path.equals("/membership")) {
                page(exchange, path.substring(1), params);
            } else {
                JsonElement data;
                synchronized (this) {
                    data = api(method, path, params);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                answer.add("data", data);
                send(exchange, 200, "application/json", gson.toJson(answer));
            }
        } catch (ApiError e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "error");
            answer.addProperty("code", e.code);
            answer.addProperty("message", e.getMessage());
            send(exchange, e.httpStatus, "application/json", gson.toJson(answer));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "internal error: " + e);
        } finally {
            exchange.close();
        }
    }

    private JsonElement api(String method, String path, Map<String, String> params) throws ApiError {
        if (path.equals("/v1/users/login") && method.equals("POST")) {
            JsonObject user = findBy(users, "username", required(params, "username"));
            if (user == null || !user.get("password").getAsString().equals(required(params, "password"))) {
                throw new ApiError(401, INVALID_USERNAME_PASSWORD, "Invalid username or password");
            }
            return login(user);
        } else if (path.equals("/v1/users/login/facebook") && method.equals("POST")) {
            JsonObject user = findBy(users, "facebook_token", required(params, "facebookAccessToken"));
            if (user == null) {
                throw new ApiError(401, INVALID_FACEBOOK_TOKEN, "Facebook account not linked");
            }
            return login(user);
        }

        JsonObject user = userForToken(params);
        String username = user.get("username").getAsString();
        Matcher action = GAME_ACTION.matcher(path);
        Matcher challenge = CHALLENGE.matcher(path);
        if (path.equals("/v1/games/daily") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonElement game : games) {
                if (plays(game.getAsJsonObject(), username) && !isFinished(game.getAsJsonObject())) {
                    list.add(view(game.getAsJsonObject(), username));
                }
            }
            return list;
        } else if (path.equals("/v1/games/daily/finished") && method.equals("GET")) {
            String player = params.containsKey("username") ? params.get("username") : username;
            JsonArray list = new JsonArray();
            for (JsonElement game : games) {
                if (plays(game.getAsJsonObject(), player) && isFinished(game.getAsJsonObject())) {
                    list.add(view(game.getAsJsonObject(), player));
                }
            }
            JsonObject data = new JsonObject();
            data.add("games", list);
            return data;
        } else if (path.equals("/v1/games/daily/challenges") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonElement element : challenges) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("to").getAsString().equals(username)) {
                    list.add(challengeView(item));
                }
            }
            return list;
        } else if (path.equals("/v1/games/daily/challenges") && method.equals("POST")) {
            return createChallenge(username, required(params, "opponent"));
        } else if (challenge.matches() && (method.equals("PUT") || method.equals("DELETE"))) {
            JsonObject item = findBy(challenges, "challenge_id", challenge.group(1));
            if (item == null || !item.get("to").getAsString().equals(username)) {
                throw new ApiError(404, NOT_FOUND, "No such challenge");
            }
            challenges.remove(item);
            return method.equals("PUT") ? view(createGame(item), username) : null;
        } else if (action.matches() && method.equals("PUT")) {
            JsonObject game = findBy(games, "id", action.group(1));
            if (game == null || !plays(game, username) || isFinished(game)) {
                throw new ApiError(404, NOT_FOUND, "No such game");
            }
            gameAction(game, username, required(params, "command"));
            return view(game, username);
        } else if (path.equals("/v1/users/vacation") && (method.equals("GET") || method.equals("DELETE"))) {
            if (method.equals("DELETE")) {
                user.addProperty("on_vacation", false);
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_on_vacation", bool(user, "on_vacation"));
            return data;
        } else if (path.equals("/v1/users/gcm") && method.equals("POST")) {
            String registrationId = required(params, "registrationId");
            JsonArray ids = array(user, "gcm_ids");
            for (JsonElement id : ids) {
                if (id.getAsString().equals(registrationId)) {
                    throw new ApiError(400, GCM_ALREADY_REGISTERED, "Already registered");
                }
            }
            ids.add(registrationId);
            JsonObject data = new JsonObject();
            data.addProperty("registration_id", registrationId);
            return data;
        }
        throw new ApiError(404, NOT_FOUND, "No resource " + method + " " + path);
    }

    private JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("username").getAsString());
        JsonObject data = new JsonObject();
        data.add("username", user.get("username"));
        data.addProperty("login_token", token);
        data.addProperty("session_id", UUID.randomUUID().toString());
        for (String key : new String[]{"member_since", "avatar_url", "user_id", "country_id", "tactics_rating", "premium_status"}) {
            if (user.has(key)) {
                data.add(key, user.get(key));
            }
        }
        return data;
    }

    private JsonObject userForToken(Map<String, String> params) throws ApiError {
        String username = tokens.get(required(params, "loginToken"));
        if (username == null) {
            throw new ApiError(401, INVALID_LOGIN_TOKEN, "Invalid login token");
        }
        return findBy(users, "username", username);
    }

    /**
     * ACCEPTDRAW answers the opponent's offer and ends the game drawn; DECLINEDRAW clears it.
     */
    private void gameAction(JsonObject game, String username, String command) throws ApiError {
        int side = game.get("white_username").getAsString().equals(username) ? 1 : 2;
        // opponent_offered_draw is 1 when white offered (to black), 2 when black offered (to white)
        boolean offeredToUser = game.has("opponent_offered_draw") && game.get("opponent_offered_draw").getAsInt() == 3 - side;
        if (!offeredToUser || !(command.equals("ACCEPTDRAW") || command.equals("DECLINEDRAW"))) {
            throw new ApiError(400, INVALID_COMMAND, "Command " + command + " is not possible now");
        }
        game.addProperty("opponent_offered_draw", 0);
        if (command.equals("ACCEPTDRAW")) {
            game.addProperty("is_finished", true);
            game.addProperty("result", "draw");
            game.addProperty("result_message", "Game drawn by agreement");
        }
        game.addProperty("timestamp", System.currentTimeMillis() / 1000);
    }

    /**
     * A daily challenge with this server's defaults: a standard game, 3 days per move, rated.
     */
    private JsonObject createChallenge(String username, String opponent) throws ApiError {
        if (findBy(users, "username", opponent) == null) {
            throw new ApiError(404, NOT_FOUND, "No such user");
        }
        if (opponent.equals(username)) {
            throw new ApiError(400, INVALID_COMMAND, "You can't challenge yourself");
        }
        JsonObject challenge = new JsonObject();
        challenge.addProperty("challenge_id", nextChallengeId++);
        challenge.addProperty("from", username);
        challenge.addProperty("to", opponent);
        challenge.addProperty("days_per_move", 3);
        challenge.addProperty("game_type", 1);
        challenge.addProperty("rated", true);
        challenges.add(challenge);
        return challenge;
    }

    private JsonObject createGame(JsonObject challenge) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject game = new JsonObject();
        game.addProperty("id", nextGameId++);
        game.addProperty("fen", START_FEN);
        game.addProperty("fen_start_position", START_FEN);
        game.addProperty("move_list", "");
        game.add("game_type", challenge.get("game_type"));
        game.add("white_username", challenge.get("from"));
        game.add("black_username", challenge.get("to"));
        game.add("days_per_move", challenge.get("days_per_move"));
        game.add("rated", challenge.get("rated"));
        game.addProperty("user_to_move", 1);
        game.addProperty("time_remaining", challenge.get("days_per_move").getAsLong() * 24 * 3600);
        game.addProperty("timestamp", now);
        game.addProperty("game_start_time", now);
        game.addProperty("opponent_offered_draw", 0);
        game.addProperty("is_finished", false);
        games.add(game);
        return game;
    }

    /**
     * The game as the player sees it: the stored fields plus i_play_as, is_my_turn, the players'
     * avatars, countries and premium status, the opponent's vacation flag and, when finished,
     * game_score (1 won, 2 drawn, 3 lost).
     */
    private JsonObject view(JsonObject game, String player) {
        JsonObject view = game.deepCopy();
        int side = game.get("white_username").getAsString().equals(player) ? 1 : 2;
        view.remove("user_to_move");
        view.remove("result");
        view.addProperty("i_play_as", side);
        view.addProperty("is_my_turn", !isFinished(game) && game.has("user_to_move") && game.get("user_to_move").getAsInt() == side);
        for (String color : new String[]{"white", "black"}) {
            JsonObject user = findBy(users, "username", game.get(color + "_username").getAsString());
            if (user != null) {
                view.add(color + "_avatar", user.get("avatar_url"));
                view.add(color + "_user_country", user.get("country_id"));
                view.add(color + "_premium_status", user.get("premium_status"));
            }
        }
        JsonObject opponent = findBy(users, "username", game.get(side == 1 ? "black_username" : "white_username").getAsString());
        view.addProperty("is_opponent_on_vacation", opponent != null && bool(opponent, "on_vacation"));
        if (isFinished(game)) {
            String result = game.has("result") ? game.get("result").getAsString() : "draw";
            view.addProperty("game_score", result.equals("draw") ? 2 : result.startsWith(side == 1 ? "white" : "black") ? 1 : 3);
        }
        return view;
    }

    private JsonObject challengeView(JsonObject challenge) {
        JsonObject view = new JsonObject();
        view.add("challenge_id", challenge.get("challenge_id"));
        view.add("opponent_username", challenge.get("from"));
        view.add("days_per_move", challenge.get("days_per_move"));
        view.add("game_type", challenge.get("game_type"));
        view.add("rated", challenge.get("rated"));
        JsonObject opponent = findBy(users, "username", challenge.get("from").getAsString());
        int wins = 0;
        int losses = 0;
        int draws = 0;
        for (JsonElement element : games) {
            JsonObject game = element.getAsJsonObject();
            if (isFinished(game) && plays(game, challenge.get("from").getAsString())) {
                int score = view(game, challenge.get("from").getAsString()).get("game_score").getAsInt();
                wins += score == 1 ? 1 : 0;
                draws += score == 2 ? 1 : 0;
                losses += score == 3 ? 1 : 0;
            }
        }
        view.addProperty("opponent_win_count", wins);
        view.addProperty("opponent_loss_count", losses);
        view.addProperty("opponent_draw_count", draws);
        if (opponent != null && opponent.has("rating")) {
            view.add("opponent_rating", opponent.get("rating"));
        }
        return view;
    }

    /**
     * "me": the Facebook profile of the token's user; "me/picture": its picture (a user without one
     * gets a Graph error).
     */
    private void graph(HttpExchange exchange, String graphPath, Map<String, String> params) throws IOException {
        // Only an access_token parameter, from the query or a form body, finds the user, so a
        // token sent in an Authorization header gets the OAuth error here, whereas the Graph API
        // also accepts a bearer token in that header.
        JsonObject user = findBy(users, "facebook_token", params.get("access_token"));
        JsonObject profile = user == null || !user.has("facebook") ? null : user.getAsJsonObject("facebook");
        JsonObject answer;
        int status = 200;
        if (profile == null) {
            answer = graphError("Invalid OAuth access token.", "OAuthException", 190);
            status = 400;
        } else if (graphPath.equals("me")) {
            answer = profile.deepCopy();
            answer.remove("picture");
        } else if (graphPath.equals("me/picture") && profile.has("picture")) {
            answer = new JsonObject();
            // The picture always comes back as JSON under "data", and any redirect or size
            // parameters are ignored. The Graph API answers me/picture with a redirect to the
            // image itself unless redirect=false is given.
            answer.add("data", profile.get("picture"));
        } else {
            answer = graphError("Unsupported get request.", "GraphMethodException", 100);
            status = 400;
        }
        send(exchange, status, "application/json", gson.toJson(answer));
    }

    private static JsonObject graphError(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private void page(HttpExchange exchange, String name, Map<String, String> params) throws IOException {
        String username;
        synchronized (this) {
            username = tokens.get(params.get("loginToken"));
        }
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        String subject = params.containsKey("username") ? params.get("username") : username;
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + (subject != null ? escape(subject) : "Guest") + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean plays(JsonObject game, String username) {
        return game.get("white_username").getAsString().equals(username)
                || game.get("black_username").getAsString().equals(username);
    }

    private static boolean isFinished(JsonObject game) {
        return bool(game, "is_finished");
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static JsonArray array(JsonObject object, String key) {
        if (!object.has(key)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static JsonObject findBy(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (value != null && object.has(key) && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private static String required(Map<String, String> params, String name) throws ApiError {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, MISSING_PARAMETER, "Missing parameter " + name);
        }
        return value;
    }

    /**
     * Query parameters, and those of a form body.
     */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        parse(body.toString("UTF-8"), params);
        return params;
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class ApiError extends Exception {
        final int httpStatus;
        final int code;

        ApiError(int httpStatus, int code, String message) {
            super(message);
            this.httpStatus = httpStatus;
            this.code = code;
        }
    }
}

/*
 * Holds the fields that current and finished daily games share, filled by Gson through the
 * @SerializedName keys; the subclasses add their own state or result fields. Gson writes the
 * private fields directly, so parsing needs no setter. A key missing from the JSON leaves its
 * field at the Java default: 0, false or null. Codes such as iPlayAs and gameType stay raw ints,
 * and callers compare them with the values in the field comments.
 */
package com.renrilin.backend.entity.api.daily;

import com.google.gson.annotations.SerializedName;

/**
 * Fields shared by current and finished daily games. The JSON names are the database column
 * names, so a server row and a stored row read the same.
 */
public class DailyGameBaseData {

    /**
     * Mapped from the JSON key "id". It is a long, so identifiers beyond the int range still fit.
     */
    @SerializedName("id")
    private long gameId;
    /**
     * The current position as a FEN string; null when the answer has no "fen" key.
     */
    @SerializedName("fen")
    private String fen;
    /**
     * 1 = white, 2 = black, 0 = not known yet.
     */
    @SerializedName("i_play_as")
    private int iPlayAs;
    /**
     * 2 = chess960.
     */
    @SerializedName("game_type")
    private int gameType;
    /**
     * The white_* and black_* fields come in pairs. With getIPlayAs() of 1 the user's own values
     * are the white ones, with 2 the black ones, and with 0 neither pair can be picked yet.
     */
    @SerializedName("white_username")
    private String whiteUsername;
    @SerializedName("black_username")
    private String blackUsername;
    /**
     * A missing rating key leaves 0, which reads the same as a rating of zero.
     */
    @SerializedName("white_rating")
    private int whiteRating;
    @SerializedName("black_rating")
    private int blackRating;
    /**
     * Null for a player the answer gives no title.
     */
    @SerializedName("white_chess_title")
    private String whiteChessTitle;
    @SerializedName("black_chess_title")
    private String blackChessTitle;
    @SerializedName("white_premium_status")
    private int whitePremiumStatus;
    @SerializedName("black_premium_status")
    private int blackPremiumStatus;
    /**
     * Countries arrive as int codes, not as names.
     */
    @SerializedName("white_user_country")
    private int whiteUserCountry;
    @SerializedName("black_user_country")
    private int blackUserCountry;
    @SerializedName("white_avatar")
    private String whiteAvatar;
    @SerializedName("black_avatar")
    private String blackAvatar;
    /**
     * Seconds left to move.
     */
    @SerializedName("time_remaining")
    private long timeRemaining;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("game_start_time")
    private long gameStartTime;
    /**
     * The from and to squares of the last move, as strings; each is null when its key is absent.
     */
    @SerializedName("last_move_from_square")
    private String lastMoveFromSquare;
    @SerializedName("last_move_to_square")
    private String lastMoveToSquare;
    /**
     * The field is called name but the JSON key is "game_name". Gson goes by the annotation, so
     * renaming the field does not change parsing, while changing the annotation does.
     */
    @SerializedName("game_name")
    private String name;
    /**
     * For a chess960 game (gameType 2) the start differs from the standard position, so this FEN,
     * not the standard one, is the position before the first move.
     */
    @SerializedName("fen_start_position")
    private String startingFenPosition;
    /**
     * Kept as one string as the server sends it; splitting it into single moves is up to the
     * reader.
     */
    @SerializedName("move_list")
    private String moveList;
    /**
     * The field and its getter are both named hasNewMessage, unlike the isX getters of the other
     * booleans.
     */
    @SerializedName("has_new_message")
    private boolean hasNewMessage;
    @SerializedName("rated")
    private boolean rated;
    @SerializedName("days_per_move")
    private int daysPerMove;
    @SerializedName("is_opponent_online")
    private boolean opponentOnline;
    @SerializedName("is_opponent_on_vacation")
    private boolean opponentOnVacation;
    @SerializedName("is_tournament_game")
    private boolean tournamentGame;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getFen() {
        return fen;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    /**
     * Returns the raw code; a missing "i_play_as" key also gives 0.
     */
    public int getIPlayAs() {
        return iPlayAs;
    }

    public void setIPlayAs(int iPlayAs) {
        this.iPlayAs = iPlayAs;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getWhiteUsername() {
        return whiteUsername;
    }

    public void setWhiteUsername(String whiteUsername) {
        this.whiteUsername = whiteUsername;
    }

    public String getBlackUsername() {
        return blackUsername;
    }

    public void setBlackUsername(String blackUsername) {
        this.blackUsername = blackUsername;
    }

    public int getWhiteRating() {
        return whiteRating;
    }

    public void setWhiteRating(int whiteRating) {
        this.whiteRating = whiteRating;
    }

    public int getBlackRating() {
        return blackRating;
    }

    public void setBlackRating(int blackRating) {
        this.blackRating = blackRating;
    }

    public String getWhiteChessTitle() {
        return whiteChessTitle;
    }

    public void setWhiteChessTitle(String whiteChessTitle) {
        this.whiteChessTitle = whiteChessTitle;
    }

    public String getBlackChessTitle() {
        return blackChessTitle;
    }

    public void setBlackChessTitle(String blackChessTitle) {
        this.blackChessTitle = blackChessTitle;
    }

    public int getWhitePremiumStatus() {
        return whitePremiumStatus;
    }

    public void setWhitePremiumStatus(int whitePremiumStatus) {
        this.whitePremiumStatus = whitePremiumStatus;
    }

    public int getBlackPremiumStatus() {
        return blackPremiumStatus;
    }

    public void setBlackPremiumStatus(int blackPremiumStatus) {
        this.blackPremiumStatus = blackPremiumStatus;
    }

    public int getWhiteUserCountry() {
        return whiteUserCountry;
    }

    public void setWhiteUserCountry(int whiteUserCountry) {
        this.whiteUserCountry = whiteUserCountry;
    }

    public int getBlackUserCountry() {
        return blackUserCountry;
    }

    public void setBlackUserCountry(int blackUserCountry) {
        this.blackUserCountry = blackUserCountry;
    }

    public String getWhiteAvatar() {
        return whiteAvatar;
    }

    public void setWhiteAvatar(String whiteAvatar) {
        this.whiteAvatar = whiteAvatar;
    }

    public String getBlackAvatar() {
        return blackAvatar;
    }

    public void setBlackAvatar(String blackAvatar) {
        this.blackAvatar = blackAvatar;
    }

    /**
     * A value in seconds, so 5400 is an hour and a half; a missing key gives 0.
     */
    public long getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(long timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getGameStartTime() {
        return gameStartTime;
    }

    public void setGameStartTime(long gameStartTime) {
        this.gameStartTime = gameStartTime;
    }

    public String getLastMoveFromSquare() {
        return lastMoveFromSquare;
    }

    public void setLastMoveFromSquare(String lastMoveFromSquare) {
        this.lastMoveFromSquare = lastMoveFromSquare;
    }

    public String getLastMoveToSquare() {
        return lastMoveToSquare;
    }

    public void setLastMoveToSquare(String lastMoveToSquare) {
        this.lastMoveToSquare = lastMoveToSquare;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartingFenPosition() {
        return startingFenPosition;
    }

    public void setStartingFenPosition(String startingFenPosition) {
        this.startingFenPosition = startingFenPosition;
    }

    public String getMoveList() {
        return moveList;
    }

    public void setMoveList(String moveList) {
        this.moveList = moveList;
    }

    public boolean hasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public int getDaysPerMove() {
        return daysPerMove;
    }

    public void setDaysPerMove(int daysPerMove) {
        this.daysPerMove = daysPerMove;
    }

    public boolean isOpponentOnline() {
        return opponentOnline;
    }

    public void setOpponentOnline(boolean opponentOnline) {
        this.opponentOnline = opponentOnline;
    }

    public boolean isOpponentOnVacation() {
        return opponentOnVacation;
    }

    /**
     * The setter is named setIsOpponentOnVacation, not setOpponentOnVacation. Gson never calls
     * setters, so the name matters only to Java callers; the same holds for setIsTournamentGame.
     */
    public void setIsOpponentOnVacation(boolean opponentOnVacation) {
        this.opponentOnVacation = opponentOnVacation;
    }

    public boolean isTournamentGame() {
        return tournamentGame;
    }

    public void setIsTournamentGame(boolean tournamentGame) {
        this.tournamentGame = tournamentGame;
    }
}

/*
 * Holds the client's view of one examine board: the constructor sets six values, setters or update
 * fill the rest, and every other field stays null until then. The two member sets are guarded by
 * the object's monitor, changed only through the add and remove methods, and handed out as copies
 * in insertion order. update folds a newer, partial state of the same board into this one, leaves
 * id, students and observers as they are, and never turns a known value back into null. equals and
 * hashCode go by id alone, so the other fields can change without disturbing this object's place
 * in a set or map.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Client-side state of an examine board. Its identity is the id; a null value means not known,
 * and update merges only non-null values.
 */
public class ExamineBoardImpl implements ExamineBoard {

    /**
     * The only field that update never copies, which keeps the identity used by equals and
     * hashCode fixed.
     */
    private final Long id;
    private String title;
    private User owner;
    private Boolean isPrivate;
    private Boolean presented;
    private Integer requiredMembershipLevel;
    private Boolean invited;
    private String initPos;
    private String moves;
    private Integer currentPly;
    private String squares;
    private String arrows;
    private String pgn;
    private Boolean rulesEnabled;
    private Boolean resetAllowedForStudents;
    private Boolean flipped;
    private Long totalMembersCount;
    private Boolean limited;
    private List<String> results;
    /**
     * A LinkedHashSet keeps names in the order they were first added and holds each name once;
     * both sets are read and written only inside synchronized methods.
     */
    private final Set<String> students = new LinkedHashSet<String>();
    private final Set<String> observers = new LinkedHashSet<String>();

    /**
     * @param id null for a board not started yet
     */
    public ExamineBoardImpl(Long id, String title, User owner, Boolean isPrivate, Boolean presented,
                            Integer requiredMembershipLevel) {
        // Fields not set here (invited, moves, pgn, results and the rest) start as null, meaning
        // not known.
        this.id = id;
        this.title = title;
        this.owner = owner;
        this.isPrivate = isPrivate;
        this.presented = presented;
        this.requiredMembershipLevel = requiredMembershipLevel;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    /**
     * Returns the boxed value, so it is null until the constructor, or a later update, supplies a
     * value.
     */
    public Boolean isPrivate() {
        return isPrivate;
    }

    public Boolean isPresented() {
        return presented;
    }

    public Integer getRequiredMembershipLevel() {
        return requiredMembershipLevel;
    }

    /**
     * @return whether the user is invited to the board
     */
    public boolean isInvited() {
        // Reads an unknown invitation as false: null gives false, and only a stored TRUE gives
        // true.
        return invited != null && invited;
    }

    public void setInvited(Boolean invited) {
        this.invited = invited;
    }

    public String getInitPos() {
        return initPos;
    }

    public void setInitPos(String initPos) {
        this.initPos = initPos;
    }

    public String getMoves() {
        return moves;
    }

    public void setMoves(String moves) {
        this.moves = moves;
    }

    public Integer getCurrentPly() {
        return currentPly;
    }

    public void setCurrentPly(Integer currentPly) {
        this.currentPly = currentPly;
    }

    public String getSquares() {
        return squares;
    }

    public void setSquares(String squares) {
        this.squares = squares;
    }

    public String getArrows() {
        return arrows;
    }

    public void setArrows(String arrows) {
        this.arrows = arrows;
    }

    public String getPgn() {
        return pgn;
    }

    public void setPgn(String pgn) {
        this.pgn = pgn;
    }

    public Boolean isRulesEnabled() {
        return rulesEnabled;
    }

    public void setRulesEnabled(Boolean rulesEnabled) {
        this.rulesEnabled = rulesEnabled;
    }

    public Boolean isResetAllowedForStudents() {
        return resetAllowedForStudents;
    }

    public void setResetAllowedForStudents(Boolean resetAllowedForStudents) {
        this.resetAllowedForStudents = resetAllowedForStudents;
    }

    public Boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(Boolean flipped) {
        this.flipped = flipped;
    }

    public Long getTotalMembersCount() {
        return totalMembersCount;
    }

    public void setTotalMembersCount(Long totalMembersCount) {
        this.totalMembersCount = totalMembersCount;
    }

    /**
     * @return whether the member list the server sends is cut short
     */
    public Boolean isLimited() {
        return limited;
    }

    public void setLimited(Boolean limited) {
        this.limited = limited;
    }

    public List<String> getResults() {
        return results;
    }

    public void setResults(List<String> results) {
        this.results = results;
    }

    /**
     * Returns a snapshot taken under the monitor, so a caller can iterate it while other threads
     * add or remove names without disturbing the iteration or this board.
     */
    public synchronized Set<String> getStudents() {
        return new LinkedHashSet<String>(students);
    }

    /**
     * Adding a name that is already present changes neither the set nor its order.
     */
    public synchronized void addStudent(String username) {
        students.add(username);
    }

    /**
     * Removing a name that is not present does nothing.
     */
    public synchronized void removeStudent(String username) {
        students.remove(username);
    }

    /**
     * Same snapshot copy as getStudents, taken under the same monitor.
     */
    public synchronized Set<String> getObservers() {
        return new LinkedHashSet<String>(observers);
    }

    public synchronized void addObserver(String username) {
        observers.add(username);
    }

    public synchronized void removeObserver(String username) {
        observers.remove(username);
    }

    /**
     * Merges the non-null values of another state of this board into this one.
     */
    public void update(ExamineBoardImpl board) {
        // Each value is taken only when the incoming board has it. For example, an incoming board
        // holding only currentPly 12 and null elsewhere changes currentPly to 12 and keeps every
        // other field; a value cannot be cleared this way. The incoming board's id is neither
        // copied nor compared with this one's.
        if (board.title != null) title = board.title;
        if (board.owner != null) owner = board.owner;
        if (board.isPrivate != null) isPrivate = board.isPrivate;
        if (board.presented != null) presented = board.presented;
        if (board.requiredMembershipLevel != null) requiredMembershipLevel = board.requiredMembershipLevel;
        if (board.invited != null) invited = board.invited;
        if (board.initPos != null) initPos = board.initPos;
        if (board.moves != null) moves = board.moves;
        if (board.currentPly != null) currentPly = board.currentPly;
        if (board.squares != null) squares = board.squares;
        if (board.arrows != null) arrows = board.arrows;
        if (board.pgn != null) pgn = board.pgn;
        if (board.rulesEnabled != null) rulesEnabled = board.rulesEnabled;
        if (board.resetAllowedForStudents != null) resetAllowedForStudents = board.resetAllowedForStudents;
        if (board.flipped != null) flipped = board.flipped;
        if (board.totalMembersCount != null) totalMembersCount = board.totalMembersCount;
        if (board.limited != null) limited = board.limited;
        // The results list is copied, so later changes to the other board's list do not show up
        // here.
        if (board.results != null) results = new ArrayList<String>(board.results);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExamineBoardImpl that = (ExamineBoardImpl) o;
        // Two boards with null ids compare equal to each other; a null id never equals a non-null
        // one.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating all null-id boards as equal.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only the owner's username, and reads the two sets through their copying getters,
        // so each set is locked briefly while it is copied.
        return getClass().getSimpleName() + "{id=" + id + ", title=" + title + ", owner="
                + (owner != null ? owner.getUsername() : null) + ", private=" + isPrivate + ", presented=" + presented
                + ", requiredMembershipLevel=" + requiredMembershipLevel + ", invited=" + invited + ", initPos="
                + initPos + ", moves=" + moves + ", currentPly=" + currentPly + ", squares=" + squares + ", arrows="
                + arrows + ", rulesEnabled=" + rulesEnabled + ", resetAllowedForStudents=" + resetAllowedForStudents
                + ", flipped=" + flipped + ", totalMembersCount=" + totalMembersCount + ", limited=" + limited
                + ", results=" + results + ", students=" + getStudents() + ", observers=" + getObservers() + "}";
    }
}

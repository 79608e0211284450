package com.dorvolio.live.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A position: the areas by id, the pieces, and named flags holding the rest of the state (such
 * as the side to move).
 */
public abstract class GameSetup {

    private final Map<String, Area> areas = new HashMap<String, Area>();
    private final List<Piece> pieces = new ArrayList<Piece>();
    private final Map<String, String> flags = new HashMap<String, String>();

    void registerArea(Area area) {
        areas.put(area.getId(), area);
    }

    void registerPiece(Piece piece) {
        pieces.add(piece);
    }

    /**
     * @return the area with the id, or null if there is none
     */
    public Area getArea(String id) {
        return areas.get(id);
    }

    /**
     * @return the pieces standing on an area; captured pieces are left out
     */
    public Collection<Piece> getPieces() {
        List<Piece> rv = new ArrayList<Piece>();
        for (Piece piece : pieces) {
            if (piece.getArea() != null) {
                rv.add(piece);
            }
        }
        return rv;
    }

    /**
     * @return the value of the flag, or null if it is not set
     */
    public String getFlag(String name) {
        return flags.get(name);
    }

    public void setFlag(String name, String value) {
        flags.put(name, value);
    }
}

package com.dorvolio.live.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A place on the board, such as a square, holding the pieces that stand on it.
 */
public abstract class Area {

    private final String id;
    private final int color;
    private final List<Piece> pieces = new ArrayList<Piece>();

    /**
     * Registers the area with the setup under its id.
     */
    public Area(GameSetup gameSetup, String id, int color) {
        this.id = id;
        this.color = color;
        gameSetup.registerArea(this);
    }

    public String getId() {
        return id;
    }

    /**
     * @return the colour of the area; for chess squares 1 is light and 2 dark
     */
    public int getColor() {
        return color;
    }

    /**
     * @return the pieces on this area, unmodifiable
     */
    public Collection<Piece> getPieces() {
        return Collections.unmodifiableList(pieces);
    }

    public void addPiece(Piece piece) {
        pieces.add(piece);
        piece.setArea(this);
    }

    public void removePiece(Piece piece) {
        pieces.remove(piece);
        piece.setArea(null);
    }

    /**
     * Removes every piece through {@link #removePiece(Piece)}, so subclasses see each removal.
     */
    public void clear() {
        for (Piece piece : new ArrayList<Piece>(pieces)) {
            removePiece(piece);
        }
    }

    @Override
    public String toString() {
        return id;
    }
}

package com.dorvolio.live.rules;

/**
 * A move of a piece from one area to another; additionalInfo carries what the areas don't say,
 * such as the piece a pawn promotes to. Two moves are equal when all four parts are.
 */
public final class GameMove {

    private final Piece piece;
    private final Area fromArea;
    private final Area toArea;
    private final String additionalInfo;

    public GameMove(Piece piece, Area fromArea, Area toArea, String additionalInfo) {
        this.piece = piece;
        this.fromArea = fromArea;
        this.toArea = toArea;
        this.additionalInfo = additionalInfo;
    }

    public Piece getPiece() {
        return piece;
    }

    public Area getFromArea() {
        return fromArea;
    }

    public Area getToArea() {
        return toArea;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameMove)) {
            return false;
        }
        GameMove other = (GameMove) o;
        return piece == other.piece && fromArea == other.fromArea && toArea == other.toArea
                && (additionalInfo == null ? other.additionalInfo == null : additionalInfo.equals(other.additionalInfo));
    }

    @Override
    public int hashCode() {
        int rv = System.identityHashCode(piece);
        rv = 31 * rv + System.identityHashCode(fromArea);
        rv = 31 * rv + System.identityHashCode(toArea);
        return 31 * rv + (additionalInfo != null ? additionalInfo.hashCode() : 0);
    }

    @Override
    public String toString() {
        return piece + " " + fromArea + toArea + (additionalInfo != null ? additionalInfo : "");
    }
}

package com.dorvolio.live.rules;

/**
 * A piece of a game: it has a type and a colour, belongs to one {@link GameSetup} and stands on at
 * most one {@link Area}.
 */
public abstract class Piece {

    /**
     * A kind of piece. Types are shared objects compared by identity.
     */
    public static class Type {
        private final String typeId;

        public Type(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeId() {
            return typeId;
        }

        @Override
        public String toString() {
            return typeId;
        }
    }

    private final String id;
    private Type type;
    private int color;
    private Area area;

    /**
     * Registers the piece with the setup; it stands on no area until an area adds it.
     */
    public Piece(GameSetup gameSetup, String id, Type type, int color) {
        this.id = id;
        this.type = type;
        this.color = color;
        gameSetup.registerPiece(this);
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * @return the area the piece stands on, or null while it stands on none
     */
    public Area getArea() {
        return area;
    }

    void setArea(Area area) {
        this.area = area;
    }

    @Override
    public String toString() {
        return id + "(" + type + color + ")";
    }
}

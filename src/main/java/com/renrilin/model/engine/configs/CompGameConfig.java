package com.renrilin.model.engine.configs;

/**
 * A game against the computer as AppData saves it (as JSON): mode, engine strength, starting
 * position and the moves played.
 */
public class CompGameConfig {

    private int mode;
    private int strength;
    private String fen;
    private String moves;

    public CompGameConfig() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public String getFen() {
        return fen;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public String getMoves() {
        return moves;
    }

    public void setMoves(String moves) {
        this.moves = moves;
    }
}

/*
 * getMoveNotation builds the text from the move's piece and squares, in three cases: castling,
 * pawn moves, then other pieces, which are disambiguated against the legal moves that rules gives
 * for the bound setup. getCheckSuffix then rebuilds the bound position in a new ChessGameSetup,
 * plays the move there through the same rules and reads mate from the result list or check from
 * Oldschool.isChecked, so the bound setup itself is not changed. Square ids are read as a file
 * letter followed by a rank digit.
 */
package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.Area;
import com.dorvolio.live.rules.GameMove;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.rules.GameRules;
import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.MoveNotationGenerator;
import com.dorvolio.live.rules.Piece;

/**
 * Writes moves in standard algebraic notation (SAN), such as "Nbd2", "exd6", "e8=N", "O-O" and
 * "Qh5#", for the current position of the setup it is bound to. It must be asked before the move
 * is played.
 */
public class StandardAlgebraicNotationGenerator implements MoveNotationGenerator {

    private final GameSetup gameSetup;
    private final GameRules rules;

    public StandardAlgebraicNotationGenerator(GameSetup gameSetup, GameRules rules) {
        this.gameSetup = gameSetup;
        this.rules = rules;
    }

    public String getMoveNotation(GameMove gameMove) {
        Piece piece = gameMove.getPiece();
        String from = gameMove.getFromArea().getId();
        String to = gameMove.getToArea().getId();
        StringBuilder san = new StringBuilder();

        // A king moving two files is castling: e1 to g1 gives "O-O", any other two-file king move
        // "O-O-O".
        if (piece.getType() == Chess.KING && Math.abs(from.charAt(0) - to.charAt(0)) == 2) {
            san.append(to.charAt(0) == 'g' ? "O-O" : "O-O-O");
        } else if (piece.getType() == Chess.PAWN) {
            // A pawn changing file captures and is written with its from-file, e5 to d6 giving
            // "exd6"; the target square is not looked at, so en passant is written the same way.
            if (from.charAt(0) != to.charAt(0)) {
                san.append(from.charAt(0)).append('x');
            }
            san.append(to);
            // Reaching rank 8 or 1 is a promotion; no additional info means a queen, as decodeMove
            // leaves queen promotions without info, so "e8" with "n" gives "e8=N".
            if (to.charAt(1) == '8' || to.charAt(1) == '1') {
                String info = gameMove.getAdditionalInfo();
                san.append('=').append(info != null ? info.toUpperCase() : "Q");
            }
        } else {
            san.append(piece.getType().getTypeId().toUpperCase());
            // Another piece of the same kind that can go to the same square asks for the file,
            // else the rank, else both.
            boolean other = false;
            boolean sameFile = false;
            boolean sameRank = false;
            // Notes whether another piece of the same type can also reach the target square, and
            // whether any such piece shares the mover's file or rank.
            for (GameMove move : rules.getLegalMoves(gameSetup)) {
                String otherFrom = move.getFromArea().getId();
                if (move.getToArea() == gameMove.getToArea() && move.getPiece().getType() == piece.getType()
                        && !otherFrom.equals(from)) {
                    other = true;
                    sameFile |= otherFrom.charAt(0) == from.charAt(0);
                    sameRank |= otherFrom.charAt(1) == from.charAt(1);
                }
            }
            // Knights on b1 and f3 both going to d2 share neither, so only the file is written:
            // "Nbd2". Rooks on a1 and a5 going to a3 share the file, so only the rank: "R1a3".
            // Queens on a1, a3 and c1 going to b2 give both for a1: "Qa1b2".
            if (other && (!sameFile || sameRank)) {
                san.append(from.charAt(0));
            }
            if (sameFile) {
                san.append(from.charAt(1));
            }
            // Any piece on the target square makes the move a capture.
            if (!gameMove.getToArea().getPieces().isEmpty()) {
                san.append('x');
            }
            san.append(to);
        }
        return san.append(getCheckSuffix(gameMove)).toString();
    }

    /**
     * Plays the move on a copy of the position: "#" for mate, "+" for check, else nothing.
     */
    private String getCheckSuffix(GameMove gameMove) {
        ChessGameSetup copy = new ChessGameSetup();
        Area fromArea = null;
        Area toArea = null;
        Piece movingPiece = null;
        // Copies all 64 squares a1 to h8 and their pieces with the same ids, types and colours;
        // the bound setup must hold every one, else getArea returns null and this fails. It also
        // finds the copies of the moving piece and of its two squares.
        for (char rank = '1'; rank <= '8'; rank++) {
            for (char file = 'a'; file <= 'h'; file++) {
                Area area = gameSetup.getArea("" + file + rank);
                ChessArea areaCopy = new ChessArea(copy, area.getId(), area.getColor());
                for (Piece piece : area.getPieces()) {
                    Piece pieceCopy = new ChessPiece(copy, piece.getId(), (ChessPiece.Type) piece.getType(), piece.getColor());
                    areaCopy.addPiece(pieceCopy);
                    if (piece == gameMove.getPiece()) {
                        movingPiece = pieceCopy;
                    }
                }
                if (area == gameMove.getFromArea()) {
                    fromArea = areaCopy;
                } else if (area == gameMove.getToArea()) {
                    toArea = areaCopy;
                }
            }
        }
        // Only these five flags are carried over; "sm", "wk" and "bk" are read back below after
        // the move.
        for (String flag : new String[]{"sm", "cs", "ep", "wk", "bk"}) {
            copy.setFlag(flag, gameSetup.getFlag(flag));
        }
        // Plays the move on the copy only; per GameRules an illegal move throws here.
        rules.makeMove(new GameMove(movingPiece, fromArea, toArea, gameMove.getAdditionalInfo()), copy);

        // Either side's result being CHECKMATED gives "#".
        if (rules.getResultList(copy).contains(GameResult.CHECKMATED)) {
            return "#";
        }
        // After the move, "sm" equal to "1" selects the "wk" square flag, else "bk", and the same
        // test picks the colour checked. Files a..h map to x 2..9 and ranks 8..1 to y 2..9: "e8"
        // gives x = 4 + 2 = 6 and y = 9 - 7 = 2.
        String king = copy.getFlag(copy.getFlag("sm").equals("1") ? "wk" : "bk");
        int x = king.charAt(0) - 'a' + 2;
        int y = 9 - (king.charAt(1) - '1');
        return Oldschool.isChecked(copy.expboard, x, y, copy.getFlag("sm").equals("1") ? Oldschool.WHITE : Oldschool.BLACK) ? "+" : "";
    }
}

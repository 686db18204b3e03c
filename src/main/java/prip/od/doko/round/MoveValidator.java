/*
 * Static checks over a Table map logical positions 0..3 to player slots and back, and decide
 * whether a requested setting change or move is allowed in the current game phase. Each check
 * tests its conditions in a fixed order, so the first failing condition picks the negative code,
 * and success is 1 or another value of at least 0. seatAt and positionOf depend on table mode:
 * mode 0 rotates from the drawn starter, and the other mode asks Calc with the rules' next game
 * index. The move checks for cut, declaration, solo, card, announcement and hesitation first turn
 * the slot into a position through positionOf and map its failures to their own codes. No state is
 * kept; each method reads only the Table and arguments it is given.
 */
package prip.od.doko.round;

import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.doko.scoring.Scorecard;
import prip.od.doko.scoring.SeatMap;

// Negative results are error codes.
public class MoveValidator {

    /**
     * Returns the slot for logical position i. Negative results are -5 when mode 0 has no starter,
     * -1 when outside mode 0 the phase is 0 or there are no rules, and -2 when the rules have no
     * next game index.
     */
    public static int seatAt(Table table, int i) {
        int n = -1;
        if (table.getTableMode() == 0) {
            // With starter 1, i = 0..3 yields seats 2, 3, 0, 1, so i = 3 lands back on the starter seat.
            if (table.getStarter() == -1) n = -5;
            else n = (table.getStarter() + i + 1) % 4;
        } else {
            if ((table.getGamePhase() != 0) && (table.getRules() != null)) {
                int cp = table.getRules().getNextGameIndex();

                if (cp == -1) {
                    n = -2;
                } else {
                    n = Calc.seatAt(table.getRules(), i, cp);
                }
            }
        }
        return n;
    }

    /**
     * Index is the position and value is the slot; error codes from seatAt are stored in the array
     * unchanged.
     */
    public static int[] allSeats(Table table) {
        int[] seats = new int[4];
        for (int i = 0; i <= 3; ++i) {
            seats[i] = seatAt(table, i);
        }
        return seats;
    }

    /**
     * Reverse of seatAt, mapping slot i to its position. With starter 1 in mode 0, slot 2 gives (2
     * - 1 + 3) % 4 = 0, which matches seatAt(table, 0) = 2, and the starter slot 1 gives 3.
     */
    public static int positionOf(Table table, int i) {
        int n = -1;
        if (table.getTableMode() == 0) {
            if (table.getStarter() == -1) n = -5;
            // Single games use seats 0..3 only; a seat beyond them has no position.
            else if (i > 3) n = -1;
            else n = (i - table.getStarter() + 3) % 4;
        } else {
            // Outside mode 0 the result stays -1 while the phase is 0 or the rules are null.
            if ((table.getRules() != null) && (table.getGamePhase() != 0)) {
                int cp = table.getRules().getNextGameIndex();

                if (cp == -1) n = -2;
                else {
                    n = Calc.positionOf(table.getRules(), i, cp);
                    // Calc.positionOf's -1 and -2 are moved to -3 and -4 so they don't collide
                    // with this method's own -1 (not applicable) and -2 (no last seat). Callers
                    // single out -3.
                    if (n == -1) n = -3;
                    else if (n == -2) n = -4;
                }
            }
        }
        return n;
    }

    public static int slotCount(Table table) {
        // Table mode 0 has exactly four slots. Otherwise there are 4 plus the extra seats, which
        // checkExtraSeats limits to 0..2, giving 4..6.
        if (table.getTableMode() == 0) return 4;
        else return table.getExtraSeats() + 4;
    }

    /**
     * Returns the first slot that is unoccupied and not flagged in blocked, or -1. blocked may be
     * null, and when given it must have an entry for every index below slotCount.
     */
    public static final int findFreeSlot(Table table,
                                          boolean[] blocked) {
        int n, i, j;

        n = slotCount(table);
        // With a starter drawn in single-game mode, the scan starts two seats past the starter and wraps.
        // Starter 3 with four slots scans 1, 2, 3, 0. Returns -1 when every slot is taken or blocked.
        i = table.isSingleGameMode() && (table.getStarter() != -1)
                ? (table.getStarter() + 2) % 4 : 0;

        j = -1;
        for (int k = 0; k < n; ++k) {
            // The start is reduced modulo 4 but the step modulo n, so each of the n slots is
            // visited exactly once.
            int index = (i + k) % n;

            if (!table.getPlayer(index).isOccupied()
                    && (blocked == null || !blocked[index])) {
                j = index;
                break;
            }
        }

        return j;
    }

    public static final int checkSlot(Table table, int i) {
        int n;

        // The absolute 0..5 check comes first, then the mode-dependent slotCount. A result >= 0
        // is the free slot itself.
        if ((i < 0) || (i > 5)) {
            n = -3;
        } else if (i >= slotCount(table)) {
            // The index is within 0..5 but past this table's slots, which in mode 0 means 4 or 5.
            n = -2;
        } else if (table.getPlayer(i).isOccupied()) {
            n = -1;
        } else n = i;
        return n;
    }

    /**
     * Validates switching the table mode to i and returns 1 when allowed. The codes are -1 for
     * already in that mode, -2 for a game under way, and -3 for a mode other than 0 or 1.
     */
    public static int checkTableMode(Table table, int i) {
        int n = 1;

        // The last two checks reuse the setters with target 0. Switching to mode 1 with a rotation
        // count set gives -4 when checkRotationCount refuses 0, for example once rotations have
        // been played. Switching to mode 0 with extra seats gives -5 when checkExtraSeats refuses
        // 0, for example while slot 4 or 5 is occupied.
        if (table.getTableMode() == i) n = -1;
        else if (table.getGamePhase() != 0) n = -2;
        else if ((i < 0) || (i > 1)) n = -3;
        else if ((i == 1) && (table.getRotationCount() > 0)
                && (checkRotationCount(table, 0) != 1)) n = -4;
        else if ((i == 0) && (table.getExtraSeats() > 0)
                && (checkExtraSeats(table, 0) != 1)) n = -5;

        return n;
    }

    /**
     * Validates setting the extra seats to i, which is allowed only in mode 1 before play.
     * Shrinking gives -5 while a slot that would disappear is occupied: 0 needs slots 4 and 5
     * free, and 1 needs slot 5 free.
     */
    public static int checkExtraSeats(Table table, int i) {
        int n = 1;

        if ((i < 0) || (i > 2)) n = -1;
        else if (table.getTableMode() != 1)
            n = -2;
        else if (table.getGamePhase() != 0) n = -3;
        else if (table.getExtraSeats() == i) n = -4;
        else if ((i == 0) && (table.getPlayer(4).isOccupied()
                || table.getPlayer(5).isOccupied())) n = -5;
        else if ((i == 1) && (table.getPlayer(5).isOccupied())) {
            n = -5;
        }
        return n;
    }

    /**
     * Validates a new round count i (1..20) together with a new solo count j (0..10). Changing
     * either one gets past -1: 10 and 4 against current values 10 and 4 gives -1, while 10 and 5
     * goes on to the range checks.
     */
    public static int checkListSize(Table table, int i, int j) {
        int n = 1;

        // An unchanged pair is reported before the range checks. The mode check (-5) also comes
        // before the phase check (-4).
        if ((table.getRoundCount() == i) && (table.getSoloCount() == j))
            n = -1;
        else if ((i < 1) || (i > 20)) n = -2;
        else if ((j < 0) || (j > 10)) n = -3;
        else if (table.getTableMode() != 1) n = -5;
        else if (table.getGamePhase() != 0) n = -4;
        return n;
    }

    /**
     * This and the next two flag setters share one pattern: -1 when the flag already has that
     * value, -2 when the phase is not 0, and otherwise 1.
     */
    public static int checkWithoutNines(Table table, boolean flag) {
        int n = 1;

        if (table.isWithoutNines() == flag) n = -1;
        else if (table.getGamePhase() != 0) n = -2;
        return n;
    }

    public static int checkThrowingAllowed(Table table, boolean flag) {
        int n = 1;

        if (table.isThrowingAllowed() == flag) n = -1;
        else if (table.getGamePhase() != 0) n = -2;
        return n;
    }

    public static int checkSecondDulle(Table table, boolean flag) {
        int n = 1;

        if (table.isSecondDulle() == flag) n = -1;
        else if (table.getGamePhase() != 0) n = -2;
        return n;
    }

    /**
     * Phase 0 is the only phase reported as inactive.
     */
    public static int checkActive(Table table) {
        int n = 1;

        if (table.getGamePhase() == 0) n = -1;
        return n;
    }

    /**
     * Validates a rotation limit i in 0..5. -3 refuses a limit below the rotations already played,
     * and -4 refuses any change while the table is in mode 1. Unlike the other setters, the phase
     * is not checked here.
     */
    public static int checkRotationCount(Table table, int i) {
        int n = 1;

        if (i == table.getRotationCount()) n = -1;
        else if ((i < 0) || (i > 5)) {
            n = -2;
        } else if (table.getPlayedRotations() > i) n = -3;
        else if (table.getTableMode() == 1) {
            n = -4;
        }

        return n;
    }

    /**
     * Gives -1 while any slot is empty, -2 outside single game mode, and -3 once the rotation
     * limit is reached.
     */
    public static int findTurnIndex(Table table) {
        int n;

        if (!isFull(table)) n = -1;
        else if (!table.isSingleGameMode()) n = -2;
        else {
            // The count of played rotations is the index of the next turn. With limit 3, a count of 2
            // returns 2 and a count of 3 gives -3.
            n = table.getPlayedRotations();
            if (n + 1 > table.getRotationCount()) {
                n = -3;
            }
        }

        return n;
    }

    /**
     * In phase 1, checkReady turns a result of 1 from here into its code -4.
     */
    public static int playsNextGame(Table table, int i) {
        int j = -1;

        if ((table.getRules() != null)
                && (table.getTableMode() == 1)) {
            j = table.getRules().canTakeNext(i);

            if (j == -1) {
                // A missing seat value becomes -2, so -1 only means no rules or not mode 1.
                j = -2;
            }
        }

        return j;
    }

    /**
     * In mode 0 this returns the starter, which is -1 when none is drawn. Otherwise every failure
     * becomes -1: phase 0, no rules, or no next game index. seatAt and leadSeat keep distinct
     * codes for these cases.
     */
    public static int resolveSeat(Table table) {
        int n = -1;

        if (table.getTableMode() == 0) {
            n = table.getStarter();
        } else {
            if (table.getGamePhase() == 0) {
                n = -1;
            } else {
                Scorecard pile = table.getRules();

                if (pile == null) {
                    n = -1;
                } else {
                    // The SeatMap is built again on each call, and the same Scorecard is handed
                    // back to its resolveSeat.
                    SeatMap rule = pile.toMatrix();
                    int cp = pile.getNextGameIndex();

                    if (cp == -1) {
                        n = -1;
                    } else {
                        n = rule.resolveSeat(cp, pile);
                    }
                }
            }
        }

        return n;
    }

    /**
     * In mode 0 this is position 0, the slot after the starter, so starter 1 gives 2. Otherwise it
     * is -1 without rules and -2 when the next game index is 0 or -1, a stricter test than the cp
     * == -1 used by seatAt.
     */
    public static int leadSeat(Table table) {
        int n;

        if (table.getTableMode() == 0) {
            n = seatAt(table, 0);
        } else {
            if (table.getRules() == null) {
                n = -1;
            } else {
                int i = mandatorySoloSeat(table);
                int cp = table.getRules().getNextGameIndex();

                if (cp <= 0) {
                    n = -2;
                } else {
                    // The result of mandatorySoloSeat is passed on even when negative.
                    n = Calc.leadSeat(table.getRules(), cp, i);
                }
            }
        }

        return n;
    }

    /**
     * Gives -1 outside mode 1. In mode 1 it returns the round's solo seat, mapped through seatAt,
     * only when the lead kind is a solo and that slot still has remaining solos.
     */
    public static int mandatorySoloSeat(Table table) {
        int n = -1;

        if (table.getTableMode() == 1) {
            if ((table.getRound() == null) || (table.getRules() == null)) {
                // -1 only means "not mode 1". Every failure inside mode 1 is -2.
                n = -2;
            } else {
                RoundAnalysis analysis;
                int i;

                // A new analysis is built from the current round on each call.
                analysis = new RoundAnalysis(table.getRound());
                i = analysis.soloSeat();

                if (i < 0) {
                    n = -2;
                } else {
                    int kind = analysis.leadKind();

                    if (!Calc.isSolo(kind)) {
                        n = -2;
                    } else {
                        // The seat from soloSeat goes through seatAt before the score lookup.
                        // Only a positive score there makes it the result.
                        i = seatAt(table, i);

                        if (table.getRules().getRemainingSolos(i) > 0) {
                            n = i;
                        } else {
                            n = -2;
                        }
                    }
                }
            }
        }

        return n;
    }

    /**
     * Validates marking slot i ready, which is allowed only in phases 0 and 1. -2 covers both an
     * index outside extra seats + 4 and an empty slot. -5 holds back readiness until countFilled
     * reaches extra seats + 4.
     */
    public static int checkReady(Table table, int i) {
        int n = 1;

        if ((table.getGamePhase() != 0) && (table.getGamePhase() != 1)) {
            n = -1;
        } else if ((i < 0) || (i >= (table.getExtraSeats() + 4))) {
            n = -2;
        } else {
            Cell player = table.getPlayer(i);

            if (!player.isOccupied()) {
                n = -2;
            } else if (player.isReady()) {
                n = -3;
            } else if ((table.getGamePhase() == 1)
                    && (playsNextGame(table, i) == 1)) {
                n = -4;
            } else if (countFilled(table) != (table.getExtraSeats() + 4)) {
                n = -5;
            }
        }

        return n;
    }

    /**
     * Allowed only in phase 4, and only for the player at position 2. In mode 0 that is the slot
     * firstSeat returns, so with starter 1 it is slot 0.
     */
    public static int checkCut(Table table, int i) {
        int n = 1;

        if (table.getGamePhase() != 4) {
            n = -1;
        } else {
            // positionOf's -3, which comes from Calc's -1, gets its own code -2 here, and every
            // other negative becomes -3. The later move checks split the seat lookup in the same
            // way.
            int i2 = positionOf(table, i);

            if (i2 == -3) {
                n = -2;
            } else if (i2 < 0) {
                n = -3;
            } else if (i2 != 2) {
                n = -4;
            }
        }

        return n;
    }

    public static int checkDeclaration(Table table, int i) {
        int n = 1;

        if (table.getGamePhase() != 6) {
            n = -1;
        } else {
            int i2 = positionOf(table, i);

            if (i2 == -3) {
                n = -2;
            } else if (i2 < 0) {
                n = -3;
            } else {
                // checkSeatOrder's -2 is reported as -5 and any other negative as -4, which leaves
                // -2 and -3 for the seat lookup.
                n = new RoundAnalysis(table.getRound()).checkSeatOrder(i2);

                if (n == -2) {
                    n = -5;
                } else if (n < 0) {
                    n = -4;
                } else {
                    // On success the position from positionOf is returned, so callers must treat any
                    // value >= 0 as allowed.
                    n = i2;
                }
            }
        }

        return n;
    }

    /**
     * Allowed only in phase 7 for a player whose declaration in the round is 1, and wait must be
     * -1. For k == 1, stack.countOf(0, 10) must be exactly 2, and the rules' findSoloSeat must
     * differ from the slot i itself, not from its position. On success it returns the round's
     * reservationAt(1).
     */
    public static int checkSolo(Table table, int i, int wait, int k, CardStack stack) {
        int i2 = 1;

        if (table.getGamePhase() != 7) {
            i2 = -1;
        } else {
            int seat = positionOf(table, i);

            if (seat == -3) {
                i2 = -2;
            } else if (seat < 0) {
                i2 = -3;
            } else if (table.getRound().declarationOf(seat) != 1) {
                i2 = -4;
            } else if (wait != -1) {
                i2 = -5;
            } else if ((k == 1)
                    && (stack.countOf(0, 10) != 2)) {
                i2 = -6;
            } else if ((table.getRules() != null) && (k == 1)
                    && (table.getRules().findSoloSeat() == i)) {
                i2 = -7;
            } else {
                i2 = table.getRound().reservationAt(1);
            }
        }

        return i2;
    }

    /**
     * Allowed only in phase 8 for the position that equals activeSeat. The codes are -8 when no
     * move has been made, the lead kind is not 10 and playWait is below 50, and -7 when trickWait
     * lies in 0..39. They are -5 when the card is null or not in the stack, and -6 when
     * Calc.mayPlay refuses it.
     */
    public static int checkCard(Table table,
                               int i,
                               Card card,
                               CardStack stack) {
        int n = 1;

        if (table.getGamePhase() != 8) {
            n = -1;
        } else {
            int i2 = positionOf(table, i);

            if (i2 == -3) {
                n = -2;
            } else if (i2 < 0) {
                n = -3;
            } else if (table.getRound().activeSeat() != i2) {
                n = -4;
            } else {
                RoundAnalysis analysis = new RoundAnalysis(table.getRound());
                int kind = analysis.leadKind();

                if ((table.getRound().moveCount() != 0) || (kind == 10) || (table.getRound().playWait() >= 50)) {
                    long timer = table.getRound().trickWait();
                    if ((timer == -1L)
                            || (timer >= 40L)) {
                        if ((card != null)
                                && stack.contains(card.getSuit(), card.getRank())) {
                            // mayPlay gets the hand from copy() with the played card removed, and
                            // the card is judged against the open trick's lead class for this
                            // kind.
                            stack = stack.copy();
                            stack.removeCards(card.getSuit(), card.getRank(), false);

                            if (Calc.mayPlay(stack,
                                    card,
                                    kind,
                                    Calc.leadClass(table.getRound().openTrick(),
                                            kind))) {
                                n = 1;
                            } else {
                                n = -6;
                            }
                        } else {
                            n = -5;
                        }
                    } else {
                        n = -7;
                    }
                } else {
                    n = -8;
                }
            }
        }

        return n;
    }

    /**
     * In phases other than 8 the result is -1. For a valid position, wait and the stacks go to
     * seatLevelWith, and its result is returned as is.
     */
    public static int checkAnnouncement(Table table,
                                 int i,
                                 int wait,
                                 CardStack[] stacks) {
        int n = -1;

        if (table.getGamePhase() != 8) {
            n = -1;
        } else {
            int i2 = positionOf(table, i);

            if (i2 == -3) {
                // Other negative codes come straight from seatLevelWith.
                n = -10;
            } else if (i2 < 0) {
                n = -9;
            } else {
                RoundAnalysis analysis = new RoundAnalysis(table.getRound());

                n = analysis.seatLevelWith(i2, stacks, wait);
            }
        }

        return n;
    }

    /**
     * Allowed only for the active position in phase 8 while the round is not closed.
     */
    public static int checkHesitation(Table table, int i) {
        int n = 1;
        // The seat lookup runs before the phase check, so its errors take precedence.
        int prev = positionOf(table, i);

        if (prev == -3) {
            n = -1;
        } else if (prev < 0) {
            n = -2;
        } else if (table.getGamePhase() != 8) {
            n = -3;
        } else if (table.getRound().activeSeat() != prev) {
            n = -4;
        } else if (table.getRound().isClosed()) {
            n = -5;
        }

        return n;
    }

    /**
     * Here too flags[i] is indexed by position, and it is true when that position's slot has
     * remaining solos. pile must not be null.
     */
    public static boolean[] flagsFor(Table table, Scorecard pile) {
        boolean[] flags = new boolean[4];

        for (int i = 0; i < 4; ++i) {
            flags[i] = (pile.getRemainingSolos(seatAt(table, i)) > 0);
        }

        return flags;
    }

    /**
     * Without a scorecard, bestSeat receives null flags instead of an array.
     */
    public static int scoreWith(Table table,
                                 int[] scores,
                                 Scorecard pile) {
        boolean[] flags = null;

        if (pile != null) {
            flags = flagsFor(table, pile);
        }

        return Calc.bestSeat(scores, flags);
    }

    public static int countReady(Table table) {
        int n = -1;

        // In phase 0 every slot is counted, in phase 1 only the four mapped seats. Any other phase
        // gives -1.
        if (table.getGamePhase() == 0) {
            int j = table.getExtraSeats() + 4;

            n = 0;
            for (int i = 0; i < j; ++i) {
                if (table.getPlayer(i).isReady()) {
                    n++;
                }
            }
        } else if (table.getGamePhase() == 1) {
            n = 0;
            for (int i = 0; i < 4; ++i) {
                // seatAt's result is used directly as a slot index, so in phase 1 it must give
                // slots of at least 0.
                if (table.getPlayer(seatAt(table, i)).isReady()) {
                    n++;
                }
            }
        }

        return n;
    }

    /**
     * Only the first slotCount slots are examined, so in mode 0 slots 4 and 5 are never counted.
     */
    public static int countFilled(Table table) {
        int j = slotCount(table);
        int n = 0;

        for (int i = 0; i < j; ++i) {
            if (table.getPlayer(i).isOccupied()) n++;
        }

        return n;
    }

    public static boolean isFull(Table table) {
        return countFilled(table) == slotCount(table);
    }

    /**
     * Counts positions 0..3 whose declaration in the round is 1 and whose mapped slot is marked.
     * It needs a non-null round.
     */
    public static int countWinning(Table table) {
        int n = 0;

        for (int i = 0; i <= 3; ++i) {
            if ((table.getRound().declarationOf(i) == 1)
                    && table.getPlayer(seatAt(table, i)).isMarked()) {
                n++;
            }
        }

        return n;
    }

    public static int firstSeat(Table table) {
        // In mode 0 this is the seat just before the starter. Starter 1 gives (1 + 2 + 1) % 4 = 0.
        return seatAt(table, 2);
    }

}

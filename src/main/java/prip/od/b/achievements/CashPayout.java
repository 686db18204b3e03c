/*
 * Splits a cash pot among four to six players by their game points. The constructor first adds a
 * bonus to the pot when it is enabled and enough games were played. If every game was played, it
 * uses a fixed weight table. Otherwise it blends a ranked key with an even split, in proportion to
 * the games played. computePlaces turns points into shared places, and splitTiedPrizes averages
 * the place amounts across ties. describe and describeKey render the result and the key as
 * tab-separated tables.
 */
package prip.od.b.achievements;

import prip.base.util.IntArrays;

public class CashPayout
{
    /**
     * Each table sums to exactly one (13, 18 and 24 parts), ordered from first place down to last.
     */
    public static final double[] weights4 = { (double)6 / 13, (double)4 / 13, (double)2 / 13, (double)1 / 13 };
    public static final double[] weights5 = { (double)7 / 18, (double)5 / 18, (double)3 / 18, (double)2 / 18, (double)1 / 18 };
    public static final double[] weights6 = { (double)8 / 24, (double)6 / 24, (double)4 / 24, (double)3 / 24, (double)2 / 24, (double)1 / 24 };

    public final static double bonusRate = 0.02;

    /** Mindestanzahl gespielter Spiele, damit der Bonus berechnet wird */
    public final static int bonusMinGames = 5;
    public final static int singleSeat = 1;

    /** Konfiguration: Ist der Bonus aktiv? */
    public boolean bonusEnabled = true;

    /** Gesamtpot */
    public long pot;
    /** Die Punkte der Spieler */
    public int[] points;
    /** Die daraus errechneten Plätze der Spieler */
    public int[] places;
    /** Die Geld-Anteile der Platz 1 ... n */
    public long[] shares;
    /** Das Geld für die Spieler 0 .. n */
    public long[] winnings;
    /** Im Pot enthaltener Bonus */
    public long bonus = 0;

    public CashPayout(long potDollar, int[] points, int totalGames, int gamesPlayed, boolean bonus)
    {
        bonusEnabled = bonus;

        // The bonus grows by one unit per game from the fifth on: 5 games give factor 1 and 7
        // games give 3. The unit is seatBonus of the per-seat stake in hundreds, times the seat
        // count.
        if (bonusEnabled && gamesPlayed >= bonusMinGames)
        {
            // Bonus je Spiel ab der Mindestanzahl, bezogen auf den Einsatz pro Sitz
            this.bonus = (long)(gamesPlayed - bonusMinGames + 1)
                * (TableFilterRules.seatBonus((int)(potDollar / points.length / 100)) * points.length);
            
            // The bonus is folded into the pot before the split, so it follows the same key and
            // the sum check below compares against the enlarged pot.
            potDollar += this.bonus;
        }

        // A list that is not finished is paid by blending, so fewer games played shift money from
        // the ranked key toward the even split.
        if (totalGames == gamesPlayed)
            setupBasic(potDollar, points);
        else
            setupWithBonus(potDollar, points, totalGames, gamesPlayed);

        // Each helper corrects its own rounding, so this sum should equal the pot; on a mismatch
        // the whole table is printed to standard output.
        long alleZusammen = 0;
        for (int i = 0; i < this.points.length; i++)
            alleZusammen += winnings[i];

        // Sicherheitsabfrage auf korrekte Geld-Berechnung
        if (alleZusammen != potDollar)
            System.out.println(
                new StringBuffer("CashTurnierBerechnung\n").append(describe()).toString());
    }

    public String describe()
    {
        return describe(false);
    }

    public String describe(boolean formatted)
    {
        String message = "Cash-Turnier Auszahlung für Liste mit " + points.length + " Teilnehmern\n";

        message += "-----------------------------------------------------------------------------------------\n";

        message += "Pot : " + (formatted ? TableFilterRules.formatAmount(pot, true) : String.valueOf(pot))
            + " (inkl. Bonus : " + (formatted ? TableFilterRules.formatAmount(bonus, true) : String.valueOf(bonus)) + ")\n\n";

        message += "Sitzplatz\t";
        message += "Spielpunkte\t";
        message += "Platzierung\t";
        message += "Gewinn\t";
        message += "\n";

        message += "-----------\t";
        message += "-----------\t";
        message += "-----------\t";
        message += "-----------\t";
        message += "\n";

        for (int i = 0; i < points.length; i++)
        {
            message += "Sitz " + (i + 1) + "\t\t";
            message += points[i] + "\t\t";
            // Places are zero-based and shared by ties, so two leaders both print as 1) and the
            // next player prints as 3).
            message += (places[i] + 1) + ")\t\t";
            message += formatted ? TableFilterRules.formatAmount(winnings[i], true) : String.valueOf(winnings[i]);

            message += "\n";
        }

        return message;
    }

    /**
     * Only four, five or six players get shares and winnings here.
     */
    private void setupBasic(long potDollar, int[] points)
    {
        pot = potDollar;
        this.points = points;
        places = computePlaces(points);

        if (points.length == 4)
        {
            this.shares = allocateByShares(weights4, potDollar);
            winnings = splitTiedPrizes(places, shares);
        }
        else if (points.length == 5)
        {
            this.shares = allocateByShares(weights5, potDollar);
            winnings = splitTiedPrizes(places, shares);
        }
        else if (points.length == 6)
        {
            this.shares = allocateByShares(weights6, potDollar);
            winnings = splitTiedPrizes(places, shares);
        }
    }

    private void setupWithBonus(long potDollar, int[] points, int totalGames, int gamesPlayed)
    {
        pot = potDollar;
        this.points = points;
        places = computePlaces(points);
        
        // Anteile aus Gewinnschlüssel und gleichmäßiger Verteilung mischen
        shares = blendShares(potDollar, totalGames, gamesPlayed,
            getShares(points.length), evenShares(points.length));
        winnings = splitTiedPrizes(places, shares);
    }

    /**
     * Shows, for one table size and pot, the fixed key and its amounts, the two blended
     * percentages, and the payouts after 0, 4, 12, 20 and 23 of 24 games.
     */
    public static String describeKey(int dimension, int buyIn)
    {
        String message = "Gewinnschlüssel bei " + dimension + " Spielern (Pot " + buyIn + " " + "OD-Dollar" + ")\n";

        double[] base = null;

        if (dimension == 4)
        {
            base = weights4;
        }
        else if (dimension == 5)
        {
            base = weights5;
        }
        else if (dimension == 6)
        {
            base = weights6;
        }

        double[] bonus = getShares(dimension);
        double[] bonusRates = evenShares(dimension);

        long[] baseWinnings = allocateByShares(base, buyIn);
        // After zero games played, the ranked part is zero, so the whole pot goes in equal parts
        // to every place but the last.
        long[] rWinnings0 = blendShares(buyIn, 24, 0, bonus, bonusRates);
        long[] rWinnings4 = blendShares(buyIn, 24, 4, bonus, bonusRates);
        long[] rWinnings12 = blendShares(buyIn, 24, 12, bonus, bonusRates);
        long[] rWinnings20 = blendShares(buyIn, 24, 20, bonus, bonusRates);
        long[] rWinnings23 = blendShares(buyIn, 24, 23, bonus, bonusRates);

        message += "Platzierung\t";
        message += "Gewinn bei Abschluss\t";
        message += "Gewinn bei Abbruch\t";
        message += "nach 0 Sp\t";
        message += "nach 4 Sp\t";
        message += "nach 12 Sp\t";
        message += "nach 20 Sp\t";
        message += "nach 23 Sp\t";
        message += "\n";

        message += "-----------\t";
        message += "--------------------\t";
        message += "------------------\t";
        message += "-----------\t";
        message += "-----------\t";
        message += "-----------\t";
        message += "-----------\t";
        message += "-----------\t";

        for (int i = 0; i < dimension; i++)
        {
            message += "\nPlatz " + (i + 1) + "\t\t";
            // Percent with two decimals: 6/13 = 0.461538 becomes 4615 after scaling and rounding,
            // which prints as 46.15%.
            message += String.valueOf((Math.round(base[i] * 10000.0) / 100.0)) + "%"
                + "\t(" + String.valueOf(baseWinnings[i]) + "$)\t\t";
            message += String.valueOf(Math.round(bonus[i] * 10000.0) / 100.0) + "%"
                + " + "
                + String.valueOf(Math.round(bonusRates[i] * 10000.0) / 100.0) + "%"
                + "\t\t";
            message += String.valueOf(rWinnings0[i]) + "$\t\t";
            message += String.valueOf(rWinnings4[i]) + "$\t\t";
            message += String.valueOf(rWinnings12[i]) + "$\t\t";
            message += String.valueOf(rWinnings20[i]) + "$\t\t";
            message += String.valueOf(rWinnings23[i]) + "$\t\t";
        }

        return message;
    }

    /**
     * Zuordnung gleicher Gewinn-Anteile
     */
    public static long[] splitTiedPrizes(int[] places, long[] weights)
    {
        // The result is indexed by player, while weights are indexed by place. Tied players at
        // place i share the amounts of places i to i+count-1.
        long[] sum = new long[places.length];

        for (int i = 0; i < places.length; i++)
        {
            // Anzahl der Spieler an dieser Platzierung
            int shareAmount = IntArrays.countOf(places, i);
            // Place indices that no player holds are skipped.
            if (shareAmount == 0)
                continue;

            // Summe der Anteile der belegten Plätze
            long shareSum = 0;

            for (int k = 0; k < shareAmount; k++)
                shareSum += weights[i + k];

            // durchschnittlicher Gewinn pro Spieler
            long avgL = Math.round((double)shareSum / shareAmount);
            // This is the rounding remainder, positive or negative, so the tied players' total
            // stays exactly shareSum. Example: shares 401 and 200 tied give an average of 301 and
            // a remainder of -1, so the first player in array order gets 300 and the other gets
            // 301.
            long baseReturn = shareSum - (avgL * shareAmount);
            for (int j = 0; j < places.length; j++)
            {
                // der Spieler erhaelt den Durchschnittsertrag, plus evtl. Differenz-Runden-Fehler
                if (places[j] == i)
                {
                    sum[j] = avgL;
                    if (baseReturn != 0)
                    {
                        // die Rundungsdifferenz bekommt der erste Spieler dieses Platzes
                        sum[j] += baseReturn;
                        baseReturn = 0;
                    }
                }
            }

            // This skips the place indices the tie used up. With the loop's own increment, the
            // next i is i+shareAmount.
            i += shareAmount - 1;
        }

        return sum;
    }

    public static double[] evenShares(int dim)
    {
        // Example with four players: 1/3, 1/3, 1/3 and 0.
        double[] bonus = new double[dim];
        bonus[dim - 1] = 0;
        for (int i = 0; i < dim - 1; i++)
            bonus[i] = 1d / (dim - 1);

        return bonus;
    }

    public static double[] getShares(int dim)
    {
        double[] shares = null;
        if (dim == 4)
            shares = weights4.clone();
        else if (dim == 5)
            shares = weights5.clone();
        else if (dim == 6)
            shares = weights6.clone();

        // The last share is spread evenly over the rest. Example with four players: 1/13 divided
        // by 3 is added to each, giving 19/39, 13/39, 7/39 and 0, which still sums to one. The
        // clone keeps the static tables unchanged.
        for (int i = 0; i < shares.length - 1; i++)
            shares[i] += shares[shares.length - 1] / (shares.length - 1);

        shares[shares.length - 1] = 0;

        return shares;
    }

    /**
     * Errechnet Plätze (nicht Ränge, Position in Array) aus gegebenen Punkte-Werten
     */
    public static int[] computePlaces(int[] points)
    {
        // This uses competition ranking, where a place equals the number of players with more
        // points. Example: points [10, 7, 10, 3] give [0, 2, 0, 3].
        int[] places = new int[points.length];

        int place = 0;
        // Starting at MAX_VALUE makes the first search return the highest score.
        int hiScore = Integer.MAX_VALUE;

        while (place < points.length)
        {
            hiScore = findNextScore(points, hiScore);

            // fuer jede Position (mit jeweils gleichem Scoring-Wert)
            int placesFound = -1;

            // allen Spielern mit dieser Punktzahl den aktuellen Platz zuweisen
            for (int i = 0; i < points.length; i++)
            {
                if (points[i] == hiScore)
                {
                    placesFound++;
                    places[i] = place;
                }
            }

            // placesFound starts at -1, so this advances place by the number of tied players. The
            // loop ends once every player has a place.
            place += placesFound + 1;
        }
        return places;
    }

    public static long[] allocateByShares(double[] shares, long amount)
    {
        long check = 0;
        long[] _return = new long[shares.length];

        for (int i = 0; i < shares.length; i++)
        {
            // Each amount is rounded on its own. A surplus goes to the first entry and a deficit
            // to the second-to-last entry. Example: weights4 with 10 rounds to 5, 3, 2 and 1,
            // which is 11, so the third entry drops to 1.
            _return[i] = Math.round(shares[i] * amount);
            check += _return[i];
        }

        if (amount - check > 0)
            _return[0] += amount - check;
        else if (amount - check < 0)
            _return[_return.length - 2] += amount - check;

        return _return;
    }

    public static long[] blendShares(
        long potDollar, int totalGames, int gamesPlayed,
        double[] bonus, double[] base)
    {
        // Anteil nach Gewinnschlüssel, abhängig von den gespielten Spielen
        long rBonus = Math.round((double)potDollar / totalGames * gamesPlayed);

        long rPot = potDollar - rBonus;

        // Einzelanteile pro Sitz berechnen
        long[] bonusWinnings = allocateByShares(bonus, rBonus);
        // Both parts sum exactly to their amounts, so the combined result sums to potDollar.
        long[] potWinnings = allocateByShares(base, rPot);

        // Zusammenaddieren
        long[] _return = new long[bonusWinnings.length];
        for (int i = 0; i < _return.length; i++)
            _return[i] = bonusWinnings[i] + potWinnings[i];

        return _return;
    }

    /** Findet die Punktzahl, die direkt unter der aktuellen kommt */
    private static int findNextScore(int[] points, int hiScore)
    {
        // Returns MIN_VALUE when no score lies below hiScore. computePlaces stops before that
        // happens, because all places are filled by then.
        int currentScore = Integer.MIN_VALUE;
        for (int i = 0; i < points.length; i++)
            if (points[i] < hiScore && points[i] > currentScore)
                currentScore = points[i];

        return currentScore;
    }
}

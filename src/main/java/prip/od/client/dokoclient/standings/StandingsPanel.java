/*
 * Shows the league standings as a list: a header row, then one row per player with name, rating
 * and games played, average value and league seat. Rows are never sorted after the fact. addRow
 * puts each new row at the position chosen by sortedInsertIndex or alphaInsertIndex for the
 * current sortMode, and a changed player is removed and added again. The constructor registers
 * with the standings and league models, and onEvent then turns their events into row updates or a
 * full populate. Clicks are handled by the panel itself until attachListeners replaces that with
 * model subscriptions.
 */
package prip.od.client.dokoclient.standings;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import prip.common.core.NumberUtil;
import prip.common.util.list.ListCell;
import prip.common.util.list.ListClickListener;
import prip.common.util.list.PlayerList;
import prip.base.ui.collections.entries.EntryItem;
import prip.common.net.event.ClientEventListener;
import prip.common.net.event.Event;
import prip.od.b.achievements.LeagueClassInfo;
import prip.od.b.achievements.LeagueClassNames;
import prip.od.data.client.PlayerRecord;
import prip.od.b.achievements.SeatInfo;
import prip.od.data.client.PlayerStore;
import prip.od.client.dokoclient.DokoConsole;

public class StandingsPanel
    extends PlayerList
    implements ListClickListener,ClientEventListener
{
    /**
     * Shared palette: LiveEntry also uses colorGold for its scrolling text.
     */
    public static final Color colorGold=new Color(255,215,0);
    public static final Color colorSilver=new Color(190,190,190);
    public static final Color colorWhite=Color.white;
    public static final Color colorBrown=new Color(165,42,42);
    public static final Color colorSlateBlue=new Color(123,104,238);
    public static final Color colorDarkOrange=new Color(255,140,0);
    public static final Color colorKhaki=new Color(240,230,140);
    public static final Color colorSeaGreen=new Color(46,139,87);
    public static final Color colorGreen=Color.green;
    public static final Color colorRed=Color.red;
    public static final Color colorLawnGreen=new Color(124,252,0);
    public static final Color colorYellow=Color.yellow;
    public static final Color colorOrangeRed=new Color(255,69,0);

    /**
     * toggleSortMode cycles with (mode+1)%2, so these two values are the only modes it produces.
     */
    public static final int MODE_POINTS=0;
    public static final int MODE_NAME=1;

    /**
     * Read only when a row is inserted, so a mode change has to rebuild the whole table, as
     * setSortMode does.
     */
    private int sortMode=MODE_POINTS;

    // the lobby's sort button acts only while sorting is enabled
    private boolean sortEnabled=false;

    /**
     * Needs an existing session, because both models and the initial standings are read from
     * DokoConsole.getSession().
     */
    public StandingsPanel()
    {
        // listen to model
        DokoConsole.getSession().getStandings().addListener(this);
        DokoConsole.getSession().getLeague().addListener(this);

        // self-handling
        addClickListener(this);

        // initial table build
        populate(DokoConsole.getSession().getStandings());
    }

    /**
     * Returns false and keeps the table when the mode is unchanged. Otherwise the rows are
     * rebuilt, because the existing ones were placed under the old order.
     */
    public boolean setSortMode(int mode)
    {
        if (sortMode==mode)
            return false;

        sortMode=mode;
        populate(DokoConsole.getSession().getStandings());

        return true;
    }

    /**
     * 0 becomes (0+1)%2=1 and 1 becomes (1+1)%2=0.
     */
    public void toggleSortMode()
    {
        setSortMode((sortMode+1)%2);
    }

    public int getSortMode()
    {
        return sortMode;
    }

    public void setSortEnabled(boolean enabled)
    {
        sortEnabled=enabled;
    }

    /**
     * The lobby's sort button: toggles the sort mode while sorting is enabled.
     */
    public void sort()
    {
        if (sortEnabled)
            toggleSortMode();
    }

    /**
     * Drops the panel's own click handling and subscribes it to both models.
     */
    public void attachListeners()
    {
        // remove self-handling
        removeClickListener(this);

        DokoConsole.getSession().getStandings().subscribe(this);
        DokoConsole.getSession().getLeague().subscribe(this);
    }

    /**
     * The header always occupies row 0. findRow, both insert-index searches and selectedName start
     * at row 1 so that they skip it. Columns are 0 name, 1 points, 2 value and 3 seat.
     */
    private void buildHeader()
    {
        // header color
        setRowColor(0,colorGold);

        // header cells
        ListCell text=new ListCell();
        text.setColor(Color.blue);
        text.setFontName("Arial");
        text.setStyle(Font.BOLD);
        text.setSize(11);
        text.setText("Name");
        setCell(0,0,text);

        text=new ListCell();
        text.setColor(Color.blue);
        text.setFontName("Arial");
        text.setStyle(Font.BOLD);
        text.setSize(11);
        text.setText("Sp/Pkt");
        setCell(1,0,text);

        text=new ListCell();
        text.setColor(Color.blue);
        text.setFontName("Arial");
        text.setStyle(Font.BOLD);
        text.setSize(11);
        text.setText("Wert");
        setCell(2,0,text);

        text=new ListCell();
        text.setColor(Color.blue);
        text.setFontName("Arial");
        text.setStyle(Font.BOLD);
        text.setSize(11);
        text.setText("Platz");
        setCell(3,0,text);

        // header never selected
        setFirstRowHeader(true);
    }

    /**
     * The index is chosen before any cell is written. sortedInsertIndex compares against the seat
     * text in column 3 of the rows already present, so the seat string written here also decides
     * where later rows go.
     */
    public void addRow(String name,Color nameColor,boolean strong,String points,Color pointsColor,double value,String seat,Color seatColor)
    {
        int index;

        if (sortMode==MODE_POINTS)
            index=sortedInsertIndex(name,seat);
        else
            index=alphaInsertIndex(name);

        insertRow(index);

        ListCell text=new ListCell(name);
        text.setColor(nameColor);
        text.setFontName("Arial");
        if (strong)
        {
            text.setStyle(Font.BOLD);
            text.setSize(12);
        }
        else
        {
            text.setStyle(Font.PLAIN);
            text.setSize(12);
        }
        setCell(0,index,text);

        text=new ListCell(points);
        text.setColor(pointsColor);
        text.setFontName("Arial");
        text.setStyle(Font.PLAIN);
        text.setSize(10);
        setCell(1,index,text);

        text=new ListCell();
        // Double.MAX_VALUE marks a player without league info, as passed by updateRow, and is
        // shown as a red "-". Zero and positive values are green and negative ones red, each with
        // three decimals.
        if (value==Double.MAX_VALUE)
        {
            text.setColor(colorRed);
            text.setText("-");
        }
        else if (value>=0)
        {
            text.setColor(colorGreen);
            text.setText(NumberUtil.formatDecimal(value,3));
        }
        else
        {
            text.setColor(colorRed);
            text.setText(NumberUtil.formatDecimal(value,3));
        }
        text.setFontName("Arial");
        text.setStyle(Font.PLAIN);
        text.setSize(10);
        setCell(2,index,text);

        text=new ListCell(seat);
        text.setColor(seatColor);
        text.setFontName("Arial");
        text.setStyle(Font.PLAIN);
        text.setSize(11);
        setCell(3,index,text);

        // Data rows get black and the header gets gold.
        setRowColor(index,Color.black);
    }

    /**
     * The row is bold when the player's name matches the logged-in user's name, ignoring case. The
     * seat cell shows the class name followed by the seat number. The ranking trend for that seat
     * picks the color: 1 is lawn green, -1 orange-red, and anything else stays yellow.
     */
    public void updateRow(PlayerRecord player)
    {
        boolean strong=DokoConsole.getSession().getUser().getUserName().equalsIgnoreCase(player.getName());
        LeagueClassInfo info=DokoConsole.getSession().getLeague().getClassInfo(player.getName());

        if (info==null)
        {
            // Without class info the row gets placeholders: "0/0", the MAX_VALUE sentinel and a
            // red "-" seat.
            addRow(player.getName(),rowColor(player),strong,"0/0",colorDarkOrange,Double.MAX_VALUE,"-",Color.red);
            return;
        }

        SeatInfo seat=DokoConsole.getSession().getLeague().getSeats().findSeat(player.getName());

        // A player with class info but no seat gets an empty yellow seat cell.
        String seatString="";
        Color seatColor=colorYellow;
        if (seat!=null)
        {
            seatString=LeagueClassNames.getClassName(seat.getClassId())+seat.getSeatNumber();

            int trend=DokoConsole.getSession().getLeague().getClassRanking(seat.getClassId()).getTrend(seat.getSeatNumber());
            if (trend==1)
                seatColor=colorLawnGreen;
            else if (trend==-1)
                seatColor=colorOrangeRed;
        }

        String points="0/0";
        // Vacation state 1 shows "Urlaub" in place of rating/games.
        if (info.getVacationState()==1)
        {
            points="Urlaub";
        }
        else
        {
            points=info.getRating()+"/"+info.getGamesPlayed();
        }

        addRow(player.getName(),rowColor(player),strong,points,ratingColor(info),info.getAverage(),seatString,seatColor);
    }

    /**
     * Status is checked before tier. Status 2 gives brown and status 1 slate blue. Only after that
     * does tier 2 give gold and tier 1 silver, with white for all other cases.
     */
    private Color rowColor(PlayerRecord player)
    {
        if (player.getStatus()==2)
            return colorBrown;
        else if (player.getStatus()==1)
            return colorSlateBlue;
        else if (player.getTier()==2)
            return colorGold;
        else if (player.getTier()==1)
            return colorSilver;
        else
            return colorWhite;
    }

    /**
     * A rating of 150 gives dark orange, 500 gives khaki (200 to 1199) and 1200 or more gives sea
     * green.
     */
    private Color ratingColor(LeagueClassInfo info)
    {
        if (info.getRating()<200)
            return colorDarkOrange;
        else if (info.getRating()<1200)
            return colorKhaki;
        else
            return colorSeaGreen;
    }

    /**
     * Each entry goes through updateRow and so finds its own sorted place, which means the
     * enumeration order of the store does not matter.
     */
    public void populate(PlayerStore standings)
    {
        // purge
        removeAll();

        // build header
        buildHeader();

        // insert rows
        Enumeration en=standings.getEntries().elements();
        while (en.hasMoreElements())
            updateRow((PlayerRecord)en.nextElement());

        // refresh
        invalidate();
        repaint();
    }

    /**
     * The selected index is compared before removeRow, because once the row is gone the index no
     * longer refers to it.
     */
    private void removePlayerRow(String player)
    {
        // Removes the player's row. If that row was selected, the lobby's private chat button is
        // updated because its selection is gone.
        int row=findRow(player);

        // handle deselection
        boolean needsReset=(row==getSelectedIndex());

        // remove row
        removeRow(row);

        // reset main screen
        if (needsReset)
            DokoConsole.getInstance().getLobbyPanel().updatePrivateChatButton();
    }

    /**
     * Removing first and then adding again lets the row move to its new sorted position when the
     * rating, seat or name order changes.
     */
    public void onPlayerChanged(PlayerRecord player)
    {
        removePlayerRow(player.getName());
        updateRow(player);
    }

    /**
     * Matches the name column ignoring case, from row 1 onward.
     */
    private int findRow(String player)
    {
        int count=getRowCount();
        for (int i=1;i<count;i++)
            if (player.equalsIgnoreCase(getCell(0,i).getText()))
                return i;

        // -1 means that no data row holds the name.
        return -1;
    }

    /**
     * Selects the player's row, if he has one.
     */
    public void selectPlayer(PlayerRecord player)
    {
        setSelectedIndex(findRow(player.getName()));
    }

    /**
     * Returns null when nothing is selected or when the header row would be the selection.
     */
    public String selectedName()
    {
        int index=getSelectedIndex();
        // Index 0 is the header and negative means no selection.
        if (index<1)
            return null;

        return getCell(0,index).getText();
    }

    // order by rank of the seat's class, then by seat number, unranked players by name
    private int sortedInsertIndex(String name,String seat)
    {
        // Rows with a lower rank order than the new row come after it, so higher orders come
        // first. Within the same class (order 1 or more) the seat number ascends, and that number
        // is parsed from the seat text after its first two characters. For example, seat number 3
        // goes before a same-class row with number 5. Rows that are both unranked (-1) go by
        // lower-cased name. Equal orders that are neither -1 nor at least 1 get no tie-break.
        int currSort=LeagueClassNames.getRankOrder(seat);
        int max=getRowCount();
        for (int i=1;i<max;i++)
        {
            String curr=getCell(3,i).getText();
            int otherSort=LeagueClassNames.getRankOrder(curr);

            if (currSort>otherSort) // row ranks lower
                return i;
            if (currSort>=1 && currSort==otherSort) // same class -- compare seat number
                if (Integer.parseInt(seat.substring(2))<Integer.parseInt(curr.substring(2)))
                    return i;
            if (currSort==-1 && currSort==otherSort) // both unranked -- sort by name
                if (name.toLowerCase().compareTo(getCell(0,i).getText().toLowerCase())<0)
                    return i;
        }

        // If no earlier position fits, the row is appended after the last one.
        return getRowCount();
    }

    private int alphaInsertIndex(String name)
    {
        // The new row goes before the first row whose lower-cased name sorts after it, so "bob"
        // lands between "anna" and "carl", and equal names go after the existing ones.
        name=name.toLowerCase();
        int max=getRowCount();
        for (int i=1;i<max;i++)
            if (getCell(0,i).getText().toLowerCase().compareTo(name)>0)
                return i;

        return getRowCount();
    }

    // ListClickListener

    @Override
    public void onPlayerClick(PlayerList panel,int row,MouseEvent e)
    {
        // Any click updates the lobby's private chat button so it follows the new selection.
        DokoConsole.getInstance().getLobbyPanel().updatePrivateChatButton();
    }

    // ClientEventListener

    @Override
    public void onEvent(Event source,Event event,int type,String[] args)
    {
        // For event type 9 with sub-type 0, a row is added for the player named in args[0].
        // updateRow is used here rather than onPlayerChanged, so no existing row is removed first.
        // The lobby is repainted as well.
        if (event.getType()==9 && type==0)
        {
            updateRow(DokoConsole.getSession().getStandings().findPlayer(args[0]));
            DokoConsole.getInstance().getLobbyPanel().repaint();
            repaint();
        }
        else if (event.getType()==9 && type==1)
        {
            // Sub-type 1 of event type 9 removes that player's row.
            removePlayerRow(args[0]);
        }

        // This chain is separate from the type 9 checks above, so every event is tested against
        // both.
        if (event.getType()==22 && type==0)
        {
            // For type 22 the event object is itself the class info, and a row is only refreshed
            // for a player found in the standings.
            LeagueClassInfo info=(LeagueClassInfo)event;
            PlayerRecord player=DokoConsole.getSession().getStandings().findPlayer(info.getPlayerName());
            if (player!=null)
            {
                onPlayerChanged(player);
                repaint();
            }
        }
        else if (event.getType()==21 && type==5)
        {
            // get affected players
            for (int i=0;i<4;i++)
            {
                // For type 21, sub-type 5, args 0, 2, 4 and 6 hold up to four player names, and
                // empty slots are skipped. args[8] holds the class id. A player who is listed here
                // and also seated in that class is refreshed twice, and each refresh still leaves
                // only one row.
                String player=args[i*2];
                if (player.length()!=0)
                {
                    PlayerRecord record=DokoConsole.getSession().getStandings().findPlayer(player);
                    if (record!=null)
                        onPlayerChanged(record);
                }
            }

            // update players seated in that class
            int classId=Integer.parseInt(args[8]);
            // Each entry's seat field is cast to SeatInfo to get the seated player's name.
            Vector entries=DokoConsole.getSession().getLeague().getSeats().getSeatEntries(classId);
            for (int i=0;i<entries.size();i++)
            {
                EntryItem entry=(EntryItem)entries.elementAt(i);
                SeatInfo seat=(SeatInfo)entry.seat;
                PlayerRecord record=DokoConsole.getSession().getStandings().findPlayer(seat.getPlayerName());
                if (record!=null)
                {
                    onPlayerChanged(record);
                }
            }
            repaint();

            // navigate to that season
            int season=DokoConsole.getSession().getLeague().getSeasonId();
            // After the rows are refreshed, the lobby is moved to the league's current season.
            DokoConsole.getInstance().getLobbyPanel().showSeason(season);
        }
        else if (event.getType()==21 &&
            (type==2 || type==3))
        {
            // Sub-types 2 and 3 of type 21 rebuild the whole table.
            populate(DokoConsole.getSession().getStandings());
        }
    }
}

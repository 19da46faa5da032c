/*
 * Models one activity feed entry parsed from server JSON and renders it either as plain text or as
 * a row of TextViews in a FlowLayout. parsePostTexts picks a localized template from the type code
 * and works out the names to insert. getEndContent and parseContent both split that template on
 * "~field~" and place the names between the pieces. getEndContent also turns the names into click
 * targets that open the client, ticket or user. User ids are resolved against the local users
 * database during parsing.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.click.OnClientClick;
import com.telsavo.limdesk.click.OnTicketOpenClick;
import com.telsavo.limdesk.click.OnUserClick;
import com.telsavo.limdesk.database.UsersDatabase;
import com.telsavo.limdesk.elements.FlowLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity {

    /**
     * type is a numeric code. parsePostTexts uses it to choose the template, and isSpecialType
     * uses it to decide the entry's category.
     */
    private int id, type;
    private String  content, helpdeskCategory, helpdeskArticle;
    private LimdeskDate added;
    private User user, consultant;
    private Client client;
    private Ticket ticket;
    /**
     * 0 when the JSON value is null. parsePostTexts uses it as the displayed name for type 403.
     */
    private int importCount;

    private ArrayList<ActivityComment> comments;

    public Activity(int id, int type, String content, LimdeskDate added, ArrayList<ActivityComment> comments, User user, Client client, Ticket ticket, User consultant, int importCount, String helpdeskCategory, String helpdeskArticle) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.added = added;
        this.comments = comments;
        this.user = user;
        this.client = client;
        this.ticket = ticket;
        this.consultant = consultant;
        this.importCount = importCount;
        this.helpdeskCategory = helpdeskCategory;
        this.helpdeskArticle = helpdeskArticle;
    }

    /**
     * Fields are read in order. If any read throws, the fields after it keep their defaults (null
     * or 0), and the object is still built, with the error only logged. The users database is
     * closed in finally on both paths.
     */
    public Activity(Context context, JSONObject jsonObject) {
        UsersDatabase usersDB = new UsersDatabase(context);
        try {
            this.id = jsonObject.getInt("id");
            this.type = jsonObject.getInt("type");
            this.content = jsonObject.getString("content");
            this.added = new LimdeskDate(context, jsonObject.getJSONObject("added"));
            this.comments = ActivityComment.JSONgetActivityComments(context, jsonObject.getJSONArray("comments"));

            // For a JSON null, get returns JSONObject.NULL, and NULL.equals(null) is true, so
            // these checks detect explicit nulls. A missing key throws instead. The user is looked
            // up locally by id, while the ticket and consultant are built from nested objects.
            this.user = jsonObject.get("user_id").equals(null) ? null : usersDB.getUserById(jsonObject.getInt("user_id"));
            // Only the id is known for the client here. The Client is built from that id alone.
            this.client = jsonObject.get("client_id").equals(null) ? null : new Client(jsonObject.getInt("client_id"));
            this.ticket = jsonObject.get("ticket").equals(null) ? null : new Ticket(context, jsonObject.getJSONObject("ticket"));
            this.consultant = jsonObject.get("consultant").equals(null) ? null : new User(context, jsonObject.getJSONObject("consultant"));
            this.importCount = jsonObject.get("import_count").equals(null) ? 0 : jsonObject.getInt("import_count");
            this.helpdeskCategory = jsonObject.get("helpdesk_category").equals(null) ? null : jsonObject.getString("helpdesk_category");
            this.helpdeskArticle = jsonObject.get("helpdesk_article").equals(null) ? null : jsonObject.getString("helpdesk_article");

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
        } finally {
            usersDB.close();
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public LimdeskDate getAdded() {
        return added;
    }

    public ArrayList<ActivityComment> getComments() {
        return comments;
    }

    public User getUser() {
        return user;
    }

    public Client getClient() {
        return client;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public User getConsultant() {
        return consultant;
    }

    public boolean isUserEmpty() {
        return user == null;
    }

    public boolean isClientEmpty() {
        return client == null;
    }

    public boolean isTicketEmpty() {
        return ticket == null;
    }

    public boolean isConsultantEmpty() {
        return consultant == null;
    }

    public int getImportCount() {
        return importCount;
    }

    public String getHelpdeskCategory() {
        return helpdeskCategory;
    }

    public String getHelpdeskArticle() {
        return helpdeskArticle;
    }

    public boolean isHelpdeskCategoryEmpty() {
        return helpdeskCategory == null;
    }

    public boolean isHelpdeskArticleEmpty() {
        return helpdeskArticle == null;
    }


    /**
     * The ticket's listener is assigned after the client's, so when both exist the ticket takes
     * onClick. onClick2 goes to the ticket's client, or to the first answer's user when the ticket
     * has no client, and it skips removed clients.
     */
    public View getEndContent(android.app.Activity context) {
        ActivityText activityText = parsePostTexts(context);

        if (!isClientEmpty() && !client.isRemoved()) {
            activityText.setOnClick(new OnClientClick(context, client.getId()));
        }

        if (!isTicketEmpty()) {
            activityText.setOnClick(new OnTicketOpenClick(context, ticket.getId()));
            if (ticket.isEmptyClient()) {
                if (ticket.getAnswers().size() > 0)
                    if (!ticket.getAnswers().get(0).isEmptyUser()) {
                        activityText.setOnClick2(new OnUserClick(context, ticket.getAnswers().get(0).getUser().getId()));
                    }
            } else {
                if (!ticket.getClient().isRemoved()) {
                    activityText.setOnClick2(new OnClientClick(context, ticket.getClient().getId()));
                }
            }
        }


        // String.split drops trailing empty pieces. For example, "Ticket ~field~" gives one piece,
        // so the single-piece branch still appends the name after it. Only the first three pieces
        // are ever used.
        String[] tmpContentArray = activityText.getTmpContent().split("~field~");

        View board_item_content = context.getLayoutInflater().inflate(R.layout.activity_item_content, null);
        FlowLayout flowLayout = (FlowLayout) board_item_content.findViewById(R.id.flow_layout);

        // An empty array comes only from a template made entirely of separators, for example
        // "~field~". In that case the else branch shows the raw template.
        if (tmpContentArray.length == 1) {
            splitStrings(context, tmpContentArray[0], flowLayout);
            splitStringsActive(context, activityText.getName(), activityText.getOnClick(), flowLayout);
        } else if (tmpContentArray.length == 2) {

            splitStrings(context, tmpContentArray[0], flowLayout);
            splitStringsActive(context, activityText.getName(), activityText.getOnClick(), flowLayout);
            splitStrings(context, tmpContentArray[1], flowLayout);

        } else if (tmpContentArray.length > 2) {

            splitStrings(context, tmpContentArray[0], flowLayout);
            // With three or more pieces, name2 fills the first gap and name fills the second. This
            // matches the order used by parseContent.
            splitStringsActive(context, activityText.getName2(), activityText.getOnClick2(), flowLayout);
            splitStrings(context, tmpContentArray[1], flowLayout);
            splitStringsActive(context, activityText.getName(), activityText.getOnClick(), flowLayout);
            splitStrings(context, tmpContentArray[2], flowLayout);

        } else {
            splitStrings(context, activityText.getTmpContent(), flowLayout);
        }

        return board_item_content;
    }

    /**
     * Types not listed leave tmpContent as "". That splits into a single empty piece, so the entry
     * shows just the name. Type 0 uses the entry's own free-text content instead of a resource
     * string.
     */
    public ActivityText parsePostTexts(Context context) {
        String name = "", name2 = "", tmpContent = "";
        switch (type) {
            case 3:
                tmpContent = context.getResources().getString(R.string.activity_type_mail);
                break;

            case 0:
                tmpContent = getContent();
                break;

            case 103:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_open);
                break;
            case 101:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_added_by_consultant);
                break;
            case 102:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_added_by_client);
                break;
            case 104:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_client_answer);
                break;
            case 105:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_consultant_answer);
                break;
            case 106:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_consultant_answer_private);
                break;
            case 111:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_close_solved);
                break;
            case 112:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_close_rejected);
                break;
            case 113:
                tmpContent = context.getResources().getString(R.string.activity_type_ticket_removed_client);
                break;
            case 201:
                tmpContent = context.getResources().getString(R.string.activity_type_chat_add);
                break;
            case 202:
                tmpContent = context.getResources().getString(R.string.activity_type_chat_answer);
                break;
            case 203:
                tmpContent = context.getResources().getString(R.string.activity_type_chat_closed);
                break;
            case 301:
                tmpContent = context.getResources().getString(R.string.activity_type_infoline_hours);
                break;
            case 302:
                tmpContent = context.getResources().getString(R.string.activity_type_infoline_afterHours);
                break;
            case 401:
                tmpContent = context.getResources().getString(R.string.activity_type_client_add);
                break;
            case 402:
                tmpContent = context.getResources().getString(R.string.activity_type_client_delete);
                break;
            case 403:
                tmpContent = context.getResources().getString(R.string.activity_type_client_import);
                // This count is only the fallback name. The checks below overwrite it if a client,
                // ticket, category or article is present.
                name = String.valueOf(getImportCount());
                break;
            case 501:
                tmpContent = context.getResources().getString(R.string.activity_type_helpdesk_category_add);
                break;
            case 502:
                tmpContent = context.getResources().getString(R.string.activity_type_helpdesk_category_update);
                break;
            case 503:
                tmpContent = context.getResources().getString(R.string.activity_type_helpdesk_category_delete);
                break;
            case 511:
                tmpContent = context.getResources().getString(R.string.activity_type_helpdesk_article_add);
                break;
            case 512:
                tmpContent = context.getResources().getString(R.string.activity_type_helpdesk_article_update);
                break;
            case 513:
                tmpContent = context.getResources().getString(R.string.activity_type_helpdesk_article_delete);
                break;
            case 601:
                tmpContent = context.getResources().getString(R.string.activity_type_consultant_add);
                break;
        }

        // Later assignments override earlier ones, so the precedence for name is article, then
        // category, then ticket number, then client name, then import count.
        if (!isClientEmpty())
            name = client.getName();

        if (!isTicketEmpty()) {
            // For example, ticket number 42 gives the name "#42". name2 becomes the ticket's
            // client name, or the first answer's user name, or stays "".
            name = "#" + ticket.getNumber();

            if (ticket.isEmptyClient()) {
                if (ticket.getAnswers().size() > 0)
                    if (!ticket.getAnswers().get(0).isEmptyUser()) {
                        name2 = ticket.getAnswers().get(0).getUser().getName();
                    }
            } else {
                name2 = ticket.getClient().getName();
            }

        }

        if(!isHelpdeskCategoryEmpty()) {
            name = helpdeskCategory;
        }

        if(!isHelpdeskArticleEmpty()) {
            name = helpdeskArticle;
        }

        // Both listeners start as null. getEndContent sets them, while parseContent does not need
        // them.
        return new ActivityText(name, name2, tmpContent, null, null);
    }

    /**
     * Same gap filling as getEndContent, but joined into one string. For pieces p0, p1 and p2 the
     * result is p0 + name2 + p1 + name + p2.
     */
    public String parseContent(Context context) {
        ActivityText activityText = parsePostTexts(context);
        String[] tmpContentArray = activityText.getTmpContent().split("~field~");

        StringBuilder mainContent = new StringBuilder();
        if (tmpContentArray.length == 1) {
            mainContent.append(tmpContentArray[0]);
            mainContent.append(activityText.getName());
        } else if (tmpContentArray.length == 2) {
            mainContent.append(tmpContentArray[0]);
            mainContent.append(activityText.getName());
            mainContent.append(tmpContentArray[1]);
        } else if (tmpContentArray.length > 2) {
            mainContent.append(tmpContentArray[0]);
            mainContent.append(activityText.getName2());
            mainContent.append(tmpContentArray[1]);
            mainContent.append(activityText.getName());
            mainContent.append(tmpContentArray[2]);
        } else {
            return activityText.getTmpContent();
        }

        return mainContent.toString();
    }

    /**
     * Each word becomes its own TextView with a trailing space, so the FlowLayout can wrap between
     * words. Two spaces in a row produce an extra view holding just a space.
     */
    private void splitStrings(Context context, String string, FlowLayout flowLayout) {
        String[] splitTexts = string.split(" ");
        for (String st : splitTexts) {
            TextView tv = new TextView(context);
            tv.setText(st + " ");
            flowLayout.addView(tv);
        }
    }

    /**
     * The name stays in one bold view so it never wraps apart. The link colour and background are
     * applied only when there is a listener, so a name without a target is bold but not styled as
     * a link.
     */
    private void splitStringsActive(Context context, String string, View.OnClickListener onClick, FlowLayout flowLayout) {
        TextView nameView = new TextView(context);
        nameView.setText(string);
        nameView.setTypeface(null, Typeface.BOLD);
        if (onClick != null) {
            nameView.setOnClickListener(onClick);
            nameView.setTextColor(context.getResources().getColor(R.color.activity_blue_link));
            nameView.setBackgroundResource(R.drawable.bg_link);
        }
        flowLayout.addView(nameView);
    }

    /**
     * True only for types outside 100 to 199, excluding 403, that have a client and no article,
     * category, consultant or user. For example, type 401 with only a client gives true, and type
     * 105 gives false.
     */
    public boolean isSpecialType() {
        return ((type <= 99 || type >= 200) && !isClientEmpty() && type != 403 && isHelpdeskArticleEmpty() && isHelpdeskCategoryEmpty() && isConsultantEmpty() && isUserEmpty());
    }
}

/*
 * Builds a shareable text of the train solutions passed in the intent, lets the user choose which
 * details to include, shows a live preview and sends the result through the system share chooser.
 * Every checkbox reports to onCheckedChanged, which rebuilds the text and preview through
 * buildText. onCreate restores the saved choices, reads the solutions, route and date, and then
 * builds once. shareClick saves the current choices, builds again as HTML or plain text, launches
 * the chooser and finishes.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

public class ShareTimetable extends ThemedActivity implements CompoundButton.OnCheckedChangeListener {

  private TextView preview;
  private CheckBox htmlCheckBox;
  private CheckBox trainCheckBox;
  private CheckBox priceCheckBox;
  private CheckBox durationCheckBox;
  private CheckBox platformCheckBox;
  private CheckBox separatorCheckBox;
  private CheckBox delayCheckBox;
  private CheckBox dateCheckBox;
  /**
   * Null when the intent lacks the timetable extra; buildText then returns an empty string without
   * touching the preview.
   */
  private ArrayList<Solution> solutions;
  /**
   * Departure and arrival extras joined with an arrow, used only in the share subject.
   */
  private String header;
  /**
   * Taken from the dateTime extra, else from the first trip's departure; stays null if neither
   * exists.
   */
  private String dateText;

  /**
   * Builds the text from the current checkbox states and also updates the preview as a side
   * effect. In HTML mode lines end with br tags and the preview renders the markup through
   * Html.fromHtml.
   */
  private String buildText() {
    if (solutions == null) return "";

    boolean html = htmlCheckBox.isChecked();
    boolean separator = separatorCheckBox.isChecked();
    boolean train = trainCheckBox.isChecked();
    boolean price = priceCheckBox.isChecked();
    boolean duration = durationCheckBox.isChecked();
    boolean delay = delayCheckBox.isChecked();
    boolean showPlatforms = platformCheckBox.isChecked();
    boolean showDate = dateCheckBox.isChecked();
    StringBuilder sb = new StringBuilder();
    // All HTML output sits inside one black font tag, closed after the loop.
    if (html) sb.append("<font color=black>");

    if (showDate && dateText != null && !dateText.isEmpty()) {
      sb.append(dateText);
      sb.append(html ? "<br><br>\n" : "\n\n");
    }

    for (Solution solution : solutions) {
      for (Trip trip : solution.trips) {
        if (train) {
          sb.append(html ? "<b>" : "");
          sb.append(trip.train.category);
          sb.append(" ");
          sb.append(trip.train.name);
          sb.append(html ? "</b><br>" : "\n");
        }

        // Brackets appear only when realtime data holds a non-empty platform; a departure platform
        // "5" yields " [5] ", so the line runs departure time, space, station, " [5] ", "/", and
        // then the arrival part.
        String departureTrack = (showPlatforms && trip.realtime != null && trip.realtime.departurePlatform != null && !trip.realtime.departurePlatform.isEmpty()) ? " [" + trip.realtime.departurePlatform + "] " : "";
        String arrivalTrack = (showPlatforms && trip.realtime != null && trip.realtime.arrivalPlatform != null && !trip.realtime.arrivalPlatform.isEmpty()) ? " [" + trip.realtime.arrivalPlatform + "] " : "";
        String departureTime = TimeFormatter.formatTime(trip.departureTime);
        String arrivalTime = TimeFormatter.formatTime(trip.arrivalTime);

        sb.append(departureTime);
        sb.append(" ");
        sb.append(trip.from);
        sb.append(departureTrack);
        sb.append("/");
        sb.append(arrivalTime);
        sb.append(" ");
        sb.append(trip.to);
        sb.append(arrivalTrack);
        sb.append(html ? "<br />" : "\n");

        // Delay is added only for trips whose realtime data marks them as departed.
        if (delay && trip.realtime != null && trip.realtime.departed) {
          String delayText = Analytics.formatDelay(this, trip.realtime);
          sb.append(html ? "<i>" : "");
          sb.append(getString(R.string.delay));
          sb.append(": ");
          if (!html) {
            // formatDelay's result is treated as markup, so in plain mode Html.fromHtml strips it
            // down to text.
            delayText = Html.fromHtml(delayText).toString();
          }
          sb.append(delayText);
          sb.append(html ? "</i><br />" : "\n");
        }
      }

      // Price is skipped when the solution has none, even if its checkbox is on.
      if (price && solution.price != null) {
        sb.append(html ? "<i>" : "");
        sb.append(getString(R.string.price));
        sb.append(": ");
        sb.append(solution.price);
        sb.append(html ? " </i><br />" : " \n");
      }

      if (duration) {
        sb.append(html ? "<i>" : "");
        sb.append(getString(R.string.journey_duration));
        sb.append(": ");
        sb.append(solution.duration);
        sb.append(html ? "</i><br />" : "\n");
      }

      // With several solutions, a dashed line or a blank line follows each one, including the
      // last; a single solution gets neither.
      if (solutions.size() > 1) {
        if (separator) {
          sb.append("-----------------------------------");
          sb.append(html ? "<br />" : "\n");
        } else {
          sb.append(html ? "<br />" : "\n");
        }
      }
    }
    if (html) sb.append("</font>");
    if (html) {
      preview.setText(Html.fromHtml(sb.toString()));
    } else {
      preview.setText(sb.toString());
    }
    // Returns the raw string, tags included in HTML mode; callers convert it themselves.
    return sb.toString();
    
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The returned text is discarded; the call is made for the preview update.
    buildText();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, true);
    setContentView(R.layout.activity_share_timetable);

    preview = (TextView) findViewById(R.id.tvPreview);
    AppPreferences prefs = AppPreferences.getInstance(this);

    htmlCheckBox = (CheckBox) findViewById(R.id.cbHtml);
    htmlCheckBox.setOnCheckedChangeListener(this);
    separatorCheckBox = (CheckBox) findViewById(R.id.cbSeparator);
    separatorCheckBox.setOnCheckedChangeListener(this);
    trainCheckBox = (CheckBox) findViewById(R.id.cbTrain);
    trainCheckBox.setOnCheckedChangeListener(this);
    priceCheckBox = (CheckBox) findViewById(R.id.cbPrice);
    priceCheckBox.setOnCheckedChangeListener(this);
    durationCheckBox = (CheckBox) findViewById(R.id.cbDuration);
    durationCheckBox.setOnCheckedChangeListener(this);
    delayCheckBox = (CheckBox) findViewById(R.id.cbDelay);
    delayCheckBox.setOnCheckedChangeListener(this);
    platformCheckBox = (CheckBox) findViewById(R.id.cbPlatform);
    platformCheckBox.setOnCheckedChangeListener(this);
    dateCheckBox = (CheckBox) findViewById(R.id.cbDate);
    dateCheckBox.setOnCheckedChangeListener(this);

    // setChecked may fire onCheckedChanged here, but solutions is still null, so those builds
    // return early.
    htmlCheckBox.setChecked(prefs.getBoolean("share_html", false));
    separatorCheckBox.setChecked(prefs.getBoolean("share_separator", true));
    trainCheckBox.setChecked(prefs.getBoolean("share_train", true));
    priceCheckBox.setChecked(prefs.getBoolean("share_price", true));
    durationCheckBox.setChecked(prefs.getBoolean("share_duration", true));
    delayCheckBox.setChecked(prefs.getBoolean("share_delay", true));
    platformCheckBox.setChecked(prefs.getBoolean("share_platform", true));
    dateCheckBox.setChecked(prefs.getBoolean("share_date", true));

    Intent intent = getIntent();
    header = intent.getStringExtra("departure") + " -> " + intent.getStringExtra("arrival");
    solutions = intent.getParcelableArrayListExtra("timetable");
    // Defaults to 0 when absent, so only positive values are used.
    long dateTime = intent.getLongExtra("dateTime", 0);
    if (dateTime > 0) {
      dateText = DateUtils.formatDateTime(this, dateTime, DateUtils.FORMAT_SHOW_DATE);
    } else if (solutions != null && !solutions.isEmpty() && solutions.get(0).trips != null && !solutions.get(0).trips.isEmpty() && solutions.get(0).trips.get(0).departureTime != null) {
      dateText = DateUtils.formatDateTime(this, solutions.get(0).trips.get(0).departureTime.getMillis(), DateUtils.FORMAT_SHOW_DATE);
    }
    // First build with real data, now that solutions and dateText are set.
    buildText();
  }

  /**
   * Click handler that persists the choices under the share_ keys that onCreate reads back.
   */
  public void shareClick(View view) {
    AppPreferences prefs = AppPreferences.getInstance(this);
    prefs.putBoolean("share_html", htmlCheckBox.isChecked());
    prefs.putBoolean("share_separator", separatorCheckBox.isChecked());
    prefs.putBoolean("share_train", trainCheckBox.isChecked());
    prefs.putBoolean("share_price", priceCheckBox.isChecked());
    prefs.putBoolean("share_duration", durationCheckBox.isChecked());
    prefs.putBoolean("share_delay", delayCheckBox.isChecked());
    prefs.putBoolean("share_platform", platformCheckBox.isChecked());
    prefs.putBoolean("share_date", dateCheckBox.isChecked());

    Intent share_intent = new Intent(Intent.ACTION_SEND);
    share_intent.setType(htmlCheckBox.isChecked() ? "text/html" : "text/plain");
    // The comma and date are added to the subject only when dateText is non-empty.
    share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.timetable_for) + " " + header + ((dateText == null || dateText.isEmpty()) ? "" : ", " + dateText));
    // buildText runs again here and refreshes the preview; HTML mode sends a Spanned that carries
    // the formatting, while plain mode sends the string.
    share_intent.putExtra(Intent.EXTRA_TEXT, htmlCheckBox.isChecked() ? (CharSequence) Html.fromHtml(buildText()) : (CharSequence) buildText());
    startActivity(Intent.createChooser(share_intent, getString(R.string.share_timetable)));

    // Finishes right after starting the chooser, so leaving the chooser returns to the previous
    // screen.
    finish();
    Analytics.trackEvent("Timetables", "Share Timetable", null);
  }

}

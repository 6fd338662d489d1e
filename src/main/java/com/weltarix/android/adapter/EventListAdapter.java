/*
 * Backs a sticky-header list of events grouped by calendar day. Events are copied into an internal
 * synchronized list, and sections holds each distinct day id in order of first appearance;
 * setEvents rebuilds both, so changes must go through it to keep section lookups in step. getView
 * binds one row per event with badges, distance, time, provider name and a thumbnail.
 * getHeaderView draws the day header, whose previous and next buttons scroll the ListView given
 * through setListView to the neighbouring day. getSectionId supplies day ids that serve as both
 * section keys and header ids.
 */
package com.weltarix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.weltarix.android.R;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.api.WeltarixManager;
import com.weltarix.android.models.Event;
import com.weltarix.android.utils.DateTimeUtils;
import com.weltarix.android.utils.EventListImageDisplayer;
import com.weltarix.android.utils.LocManager;
import com.weltarix.android.utils.PictureStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EventListAdapter extends ArrayAdapter<Event> implements
		StickyListHeadersAdapter, SectionIndexer {

	private final Context context;
	private final PictureStore pictureStore;

	/**
	 * getCount and the bind methods read this copy; setEvents changes only it, not the list given
	 * to the superclass constructor.
	 */
	private final List<Event> events = Collections
			.synchronizedList(new ArrayList<Event>());

	private final DataManager dataManager = DataManager.getInstance();

	/**
	 * Section index i maps to the i-th distinct day id met while walking the events in list order.
	 */
	private ArrayList<Integer> sections;

	private ListView mListView;
	/**
	 * Every getSectionId call reuses and changes this one Calendar, so calls from different
	 * threads would interfere.
	 */
	private Calendar calendar = Calendar.getInstance();

	// ImageLoader

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	public EventListAdapter(Context context, int textViewResourceId,
			List<Event> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		events.addAll(objects);
		pictureStore = PictureStore.getInstance(context);

		imageLoader = ImageLoader.getInstance();
		// resetViewBeforeLoading clears a recycled row's previous picture before the new thumbnail
		// arrives, and cacheInMemory keeps decoded thumbnails in memory.
		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading().cacheInMemory()
				.displayer(new EventListImageDisplayer(200)).build();
		setSections();
	}

	/**
	 * Walks the events once and keeps each day id only the first time it appears; events on days
	 * A, A, B, A give sections [A, B].
	 */
	private void setSections() {
		sections = new ArrayList<Integer>();
		for (Event e : events) {
			int key = getSectionId(e);
			if (!sections.contains(key)) {
				sections.add(key);
			}
		}
	}

	public class ViewHolder {
		ImageView flyerImage;
		RelativeLayout flyerContainer;
		TextView featuredText;
		TextView recommendedText;
		TextView invitedText;
		TextView ticketText;
		TextView distanceText;
		TextView eventText;
		TextView locationText;
		TextView timeText;
		TextView sourceText;

		public String key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.layout_list_item_new, parent,
					false);
			holder = new ViewHolder();
			bindHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(position, convertView, holder);

		return convertView;
	}

	private class HeaderViewHolder {
		TextView dateText;
		TextView prevButton;
		TextView nextButton;
	}

	private void bindHeaderHolder(View v, HeaderViewHolder holder) {
		holder.dateText = (TextView) v.findViewById(R.id.dateHeaderText);
		holder.prevButton = (TextView) v.findViewById(R.id.button_previous);
		holder.nextButton = (TextView) v.findViewById(R.id.button_next);

	}

	private void bindHolder(View v, ViewHolder holder) {

		holder.flyerImage = (ImageView) v.findViewById(R.id.eventImage);
		holder.flyerContainer = (RelativeLayout) v
				.findViewById(R.id.container_flyer);
		holder.featuredText = (TextView) v.findViewById(R.id.text_featured);
		holder.recommendedText = (TextView) v
				.findViewById(R.id.text_recommended);
		holder.invitedText = (TextView) v.findViewById(R.id.text_invited);
		holder.ticketText = (TextView) v.findViewById(R.id.text_tickets);
		holder.distanceText = (TextView) v.findViewById(R.id.distanceText);
		holder.eventText = (TextView) v.findViewById(R.id.eventText);
		holder.locationText = (TextView) v.findViewById(R.id.locationText);
		holder.timeText = (TextView) v.findViewById(R.id.timeText);
		holder.sourceText = (TextView) v.findViewById(R.id.sourceText);

	}

	/**
	 * Every badge sets both VISIBLE and GONE, because a recycled holder may still show the state
	 * of an earlier event.
	 */
	private void bindView(int position, View v, ViewHolder holder) {
		Event event = events.get(position);
		holder.key = event.getKey();
		if (position != 0) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(event.getDate());
			Calendar c2 = Calendar.getInstance();
			c2.setTime(events.get(position - 1).getDate());
			if (c2.get(Calendar.DAY_OF_MONTH) != c1.get(Calendar.DAY_OF_MONTH)) {
			}

		}

		holder.eventText.setText(event.getName());

		if (event.isFeatured()) {
			holder.featuredText.setVisibility(View.VISIBLE);
		} else {
			holder.featuredText.setVisibility(View.GONE);
		}

		if (event.isPhantastic()) {
			holder.recommendedText.setVisibility(View.VISIBLE);
		} else {
			holder.recommendedText.setVisibility(View.GONE);
		}

		if (event.isInvited()) {
			holder.invitedText.setVisibility(View.VISIBLE);
		} else {
			holder.invitedText.setVisibility(View.GONE);
		}

		// The ticket badge depends on the event's provider, looked up by source, not on the event
		// itself.
		if (WeltarixManager.getInstance(context)
				.getEventProvider(event.getSource()).hasTickets()) {
			holder.ticketText.setVisibility(View.VISIBLE);
		} else {
			holder.ticketText.setVisibility(View.GONE);
		}

		final String detailText;
		// If either coordinate is exactly 0, the location name is replaced by the "unknown"
		// string.
		if (event.getLatitude() != 0 && event.getLongitude() != 0)
			detailText = event.getLocation();
		else
			detailText = context.getResources().getString(R.string.unknown);

		holder.locationText.setText(detailText);
		holder.distanceText.setText(LocManager.getFormattedDistance(event
				.getDistance()));
		// The layout may lack timeText; a formatted time of "00:00" is treated as no time and
		// hidden.
		if (holder.timeText != null)
			if (!DateTimeUtils.formatTime(event.getDate()).equals("00:00")) {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeText.setText(DateTimeUtils.formatTime(event.getDate()));
			} else

			{
				holder.timeText.setVisibility(View.GONE);
			}
		holder.sourceText.setText(WeltarixManager.getInstance(context)
				.getEventProvider(event.getSource()).getName());

		// conditionally add image
		holder.flyerImage.setImageBitmap(null);
		// Both branches keep the flyer container visible; a null or empty URL shows the calendar
		// icon instead of loading a picture.
		if (event.getThumbUrl() != null && !event.getThumbUrl().equals("")) {
			holder.flyerContainer.setVisibility(View.VISIBLE);
			imageLoader.displayImage(event.getThumbUrl(), holder.flyerImage,
					imageOptions);

		} else

		{
			holder.flyerContainer.setVisibility(View.VISIBLE);
			holder.flyerImage.setImageResource(R.drawable.ic_calendar);
		}

	}

	/**
	 * Rebuilds the sections together with the events, so section and header lookups match the new
	 * content.
	 */
	public void setEvents(Collection<Event> events) {
		this.events.clear();
		this.events.addAll(events);
		setSections();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public int getPositionForSection(int section) {
		if (section >= sections.size()) {
			section = sections.size() - 1;
		} else if (section < 0) {
			section = 0;
		}
		int position = 0;
		int key = sections.get(section);
		for (int i = 0; i < events.size(); i++) {
			if (key == getSectionId(events.get(i))) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position >= events.size()) {
			position = events.size() - 1;
		} else if (position < 0) {
			position = 0;
		}
		return sections.indexOf(getSectionId(events.get(position)));
	}

	@Override
	public Object[] getSections() {
		return sections.toArray(new Integer[sections.size()]);
	}

	@Override
	public View getHeaderView(final int position, View convertView,
			ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			final LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.layout_list_header, parent,
					false);
			bindHeaderHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		final String headerText = DateTimeUtils.formatDateLong(events.get(
				position).getDate());
		holder.dateText.setText(headerText);

		// The section is captured for the click handlers, which are set again on every bind
		// because header views are recycled.
		final int section = getSectionForPosition(position);
		if (section == 0) {
			holder.prevButton.setVisibility(View.INVISIBLE);
		} else {
			holder.prevButton.setVisibility(View.VISIBLE);
		}
		if (section == sections.size() - 1) {
			holder.nextButton.setVisibility(View.INVISIBLE);
		} else {
			holder.nextButton.setVisibility(View.VISIBLE);
		}

		holder.nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting runs the scroll after the current click handling; mListView must have
				// been set through setListView before a header button is pressed.
				mListView.post(new Runnable() {

					@Override
					public void run() {
						final int nextSection = getPositionForSection(section + 1);
						// Maps the first event of the next day, at adapter position p, to list
						// position 2p + 1; p = 3 scrolls to 7.
						final int fixedSection = nextSection * 2 + 1;
						mListView.setSelectionFromTop(fixedSection, 0);
					}
				});

			}
		});
		holder.prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						// Same mapping as the next button, using the first event of the previous
						// day.
						final int prevSection = getPositionForSection(section - 1);
						final int fixedSection = prevSection * 2 + 1;
						mListView.setSelectionFromTop(fixedSection, 0);
					}
				});

			}
		});

		return convertView;
	}

	/**
	 * Packs the year above the day of year, which never exceeds 366 and so stays within 16 bits.
	 * Year value 10 on day 45 gives 10 * 65536 + 45 = 655,405. The calendar's default time zone
	 * decides where a day starts.
	 */
	private int getSectionId(Event e) {
		calendar.setTime(e.getDate());
		return calendar.get(Calendar.YEAR) << 16
				| calendar.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public long getHeaderId(int position) {
		return position >= events.size() ? 0 : getSectionId(events
				.get(position));
	}

	/**
	 * Must be called before any header button is clicked, since the click handlers post to this
	 * view.
	 */
	public void setListView(ListView listView) {
		this.mListView = listView;
	}
}

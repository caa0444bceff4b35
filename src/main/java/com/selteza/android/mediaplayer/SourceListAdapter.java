package com.selteza.android.mediaplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MemorySource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of the sources page: every registered source, grouped under a header (this device,
 * media servers, online), each with its actions. The action views carry a SourceActionTag that the
 * click listener reads.
 */
public class SourceListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /** What a row's view does when clicked. */
    public enum SourceAction {
        BROWSE, CONFIGURE, RESCAN, DELETE, ENABLE_OR_DISABLE
    }

    /** The tag of an action view: the action and the source it applies to. */
    public static class SourceActionTag {
        public final SourceAction action;
        public final WeakReference<MemorySource> source;

        public SourceActionTag(SourceAction action, MemorySource source) {
            this.action = action;
            this.source = new WeakReference<MemorySource>(source);
        }
    }

    private static final int GROUP_DEVICE = 0;
    private static final int GROUP_SERVERS = 1;
    private static final int GROUP_ONLINE = 2;

    private final Context context;
    private final LayoutInflater inflater;
    private final List<MemorySource> sources = new ArrayList<MemorySource>();
    private View.OnClickListener itemClickListener = null;

    public SourceListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        loadSources();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /** Reads the registered sources again and redraws the list. */
    public void refreshSources() {
        loadSources();
        notifyDataSetChanged();
    }

    private void loadSources() {
        sources.clear();
        for (MediaDevice device : DeviceManager.getInstance(false).getEnabledSources()) {
            if (device instanceof MemorySource) {
                sources.add((MemorySource) device);
            }
        }
        Collections.sort(sources, new Comparator<MemorySource>() {
            @Override
            public int compare(MemorySource a, MemorySource b) {
                int byGroup = groupOf(a) - groupOf(b);
                if (byGroup != 0) {
                    return byGroup;
                }
                return String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
            }
        });
    }

    static int groupOf(MemorySource source) {
        SourceType type = source.getProvider();
        if (type == SourceType.DLNA) {
            return GROUP_SERVERS;
        }
        if (type == SourceType.FACEBOOK || type == SourceType.PICASA || type == SourceType.DROPBOX
                || type == SourceType.YOUTUBE) {
            return GROUP_ONLINE;
        }
        return GROUP_DEVICE;
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    @Override
    public MemorySource getItem(int position) {
        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = (convertView != null) ? convertView : inflater.inflate(R.layout.source_list_item, parent, false);
        MemorySource source = sources.get(position);

        TextView title = (TextView) row.findViewById(R.id.source_title);
        title.setText(source.getTitle());
        ImageView icon = (ImageView) row.findViewById(R.id.source_icon);
        icon.setImageDrawable(source.getIcon());

        bind(row, SourceAction.BROWSE, source, true);
        boolean server = source instanceof DlnaServer;
        bind(row.findViewById(R.id.source_configure), SourceAction.CONFIGURE, source, server);
        bind(row.findViewById(R.id.source_rescan), SourceAction.RESCAN, source, source.isEnabled2());
        bind(row.findViewById(R.id.source_delete), SourceAction.DELETE, source, server);
        CheckBox enable = (CheckBox) row.findViewById(R.id.source_enable);
        enable.setChecked(source.isEnabled2());
        bind(enable, SourceAction.ENABLE_OR_DISABLE, source, source.isToggleable());
        return row;
    }

    private void bind(View view, SourceAction action, MemorySource source, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setTag(new SourceActionTag(action, source));
        view.setOnClickListener(itemClickListener);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) ((convertView != null) ? convertView
                : inflater.inflate(R.layout.source_list_header, parent, false));
        switch ((int) getHeaderId(position)) {
            case GROUP_SERVERS:
                header.setText(R.string.sources_header_servers);
                break;
            case GROUP_ONLINE:
                header.setText(R.string.sources_header_online);
                break;
            default:
                header.setText(R.string.sources_header_device);
                break;
        }
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        return groupOf(sources.get(position));
    }
}

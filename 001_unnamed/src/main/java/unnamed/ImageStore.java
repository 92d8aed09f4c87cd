package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The guide's store: the channel icons of the icon replies, by icon id, and the guide rows. An
 * Item is one channel of the lineup; it loads its programs once through the lineup detail request
 * and reports them to its listener as Spans in time slots from the guide's start.
 */
public final class ImageStore {
    private static ImageStore instance;
    private final Hashtable icons = new Hashtable();
    public ClientFactory client;

    public static synchronized ImageStore getInstance() {
        if (instance == null) {
            instance = new ImageStore();
        }
        return instance;
    }

    /**
     * The icon kept for an id or a type (-1 row, -2 spanning row, -3 plain row); null if none.
     */
    public final Image getIcon(int type) {
        return (Image) icons.get(new Integer(type));
    }

    public final Image getIcon(int id, int type) {
        Image icon = getIcon(id);
        return icon != null ? icon : getIcon(type);
    }

    /**
     * Keeps the icons of an icon reply; an icon that is no image is left out.
     */
    public final void addIcons(IconList list) {
        for (int i = 0; list.items != null && i < list.items.length; i++) {
            ByteSlice icon = list.items[i];
            try {
                icons.put(new Integer(icon.offset), Image.createImage(icon.data, 0, icon.data.length));
            } catch (Exception e) {
                // no icon for this id
            }
        }
    }

    public static final class Item {
        public final unnamed.Item channel;
        public final Segment row = new Segment();
        public Span[] spans;
        private final int guideStart;
        private final int slotSeconds;
        private boolean requested;
        private int start;
        private int size;
        private ItemLoadListener listener;

        /**
         * guideStart is the time (in seconds) of slot 0.
         */
        public Item(unnamed.Item channel, int guideStart, int slotSeconds) {
            this.channel = channel;
            this.guideStart = guideStart;
            this.slotSeconds = slotSeconds;
        }

        /**
         * Requests the programs of slots start to start+size once; the listener hears the result.
         */
        public final void load(int start, int size, ItemLoadListener listener) {
            if (requested || !channel.hasProgramData) {
                return;
            }
            requested = true;
            this.start = start;
            this.size = size;
            this.listener = listener;
            SavedRecord request = new SavedRecord();
            request.idList = String.valueOf(channel.id);
            request.timeStart = guideStart + start * slotSeconds;
            request.timeEnd = guideStart + (start + size) * slotSeconds;
            request.includeNames = true;
            request.includeContentUrls = true;
            request.includeProgramData = true;
            getInstance().client.lineupDetail(request, this);
        }

        public final void onDetail(ChannelDetailList list, Exception error) {
            if (error != null) {
                listener.onFailed(this, start, error, null);
                return;
            }
            ChannelDetail detail = list.items != null && list.items.length > 0 ? list.items[0] : null;
            TextToken[] programs = detail != null && detail.programs != null ? detail.programs : new TextToken[0];
            spans = new Span[programs.length];
            for (int i = 0; i < programs.length; i++) {
                int first = (programs[i].start - guideStart) / slotSeconds;
                int length = Math.max(1, (programs[i].start + programs[i].duration - guideStart) / slotSeconds - first);
                spans[i] = new Span(first, length, programs[i].name, detail.contentUrls);
            }
            listener.onLoaded(this, start, size, spans);
        }

        /**
         * The span that covers the slot, or null.
         */
        public final Span spanAt(int slot) {
            for (int i = 0; spans != null && i < spans.length; i++) {
                if (spans[i].getStart() <= slot && slot < spans[i].getStart() + spans[i].getLength()) {
                    return spans[i];
                }
            }
            return null;
        }

        /**
         * The first slot after slot where a span starts, or limit.
         */
        public final int nextStart(int slot, int limit) {
            int next = limit;
            for (int i = 0; spans != null && i < spans.length; i++) {
                if (spans[i].getStart() > slot && spans[i].getStart() < next) {
                    next = spans[i].getStart();
                }
            }
            return next;
        }

        /**
         * The row of this channel as the guide draws it.
         */
        public final class Segment extends RowInfo {
            public final int getState() {
                return channel.iconId;
            }

            public final int getHeight() {
                return channel.number;
            }

            public final boolean isSelected() {
                return channel.premium;
            }

            public final String getTitle() {
                return channel.displayName;
            }

            public final String getLabel() {
                return channel.callSign;
            }

            public final boolean isSpanning() {
                return channel.hasProgramData;
            }

            /**
             * Walks the cells from first to last: each getItem gives the program of the next cell,
             * or null for a gap, and getCount where that cell ends.
             */
            public final ItemSource itemsBetween(final int first, final int last) {
                return new ItemSource() {
                    private int next = first;

                    public Row getItem() {
                        int slot = next;
                        Span span = spanAt(slot);
                        next = span != null ? span.getStart() + span.getLength() : nextStart(slot, last);
                        return span;
                    }

                    public int getCount() {
                        return next;
                    }
                };
            }
        }
    }
}

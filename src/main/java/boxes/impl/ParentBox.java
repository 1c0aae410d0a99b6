/*
 * Parses the chunks inside an AVI list from little-endian data into an immutable tree of typed
 * boxes. Each child's header gives its four-character type and length; the reader's limit is
 * narrowed to that child, then it is parsed recursively if it is a LIST, or by a type-specific
 * parser otherwise.
 */
package boxes.impl;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.avi.AviExtractor;

import com.google.common.collect.ImmutableList;

final class ParentBox implements TypedBox {
    private final int type;
    public final ImmutableList<TypedBox> children;

    private ParentBox(int type, ImmutableList<TypedBox> children) {
        this.type = type;
        this.children = children;
    }

    /**
     * Returns null for any type not listed, which parse treats as a chunk to skip; only the
     * stream-format parser receives the track type.
     */
    private static TypedBox createBox(int type, int trackType, ParsableByteArray reader) {
        switch (type)  {
            case AviExtractor.FOURCC_strf:
                return TrackBox.parse(trackType, reader);
            case AviExtractor.FOURCC_avih:
                return MovieBox.parse(reader);
            case AviExtractor.FOURCC_strh:
                return HandlerBox.parse(reader);
            case AviExtractor.FOURCC_strn:
                return SampleBox.parse(reader);
            default:
                return null;
        }
    }

    public static ParentBox parse(int type, ParsableByteArray reader) {
        ImmutableList.Builder<TypedBox> children = new ImmutableList.Builder<>();
        int parentLimit = reader.limit();
        int trackType = C.TRACK_TYPE_NONE;
        // Loops while more than the 8 header bytes remain; a negative length or one running past
        // the remaining bytes ends parsing, keeping the children read so far.
        while (reader.bytesLeft() > 8) {
            int childType = reader.readLittleEndianInt();
            int length = reader.readLittleEndianInt();
            if (length < 0 || length > reader.bytesLeft()) {
                break;
            }
            int next = reader.getPosition() + length;
            reader.setLimit(next);
            TypedBox child;
            if (childType == AviExtractor.FOURCC_LIST) {
                // nested parent: the next int is its own type
                int listType = reader.readLittleEndianInt();
                child = parse(listType, reader);
            } else {
                child = createBox(childType, trackType, reader);
            }
            if (child != null) {
                // a handler box sets the track type handed to the following children
                if (child.getType() == AviExtractor.FOURCC_strh) {
                    trackType = ((HandlerBox) child).getTrackType();
                }
                children.add(child);
            }
            // Position and limit are reset whatever the child consumed, so a short read or a
            // skipped chunk never shifts the next header.
            reader.setPosition(next);
            reader.setLimit(parentLimit);
        }
        return new ParentBox(type, children.build());
    }

    @Override
    public int getType() {
        return type;
    }

    public <T extends TypedBox> T getChild(Class<T> childClass) {
        for (TypedBox child : children) {
            // Matches the exact class, not subclasses, and returns the first such child or null.
            if (child.getClass() == childClass) {
                return (T) child;
            }
        }
        return null;
    }
}

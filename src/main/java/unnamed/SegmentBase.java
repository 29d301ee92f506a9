package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.List;

/**
 * Defines the location of one or more media segments.
 */
public abstract class SegmentBase {

  /**
   * Segment times in this class are in timescale units per second; divide by timescale for
   * seconds.
   */
  public final RangedUri initialization;
  public final long presentationTimeOffset;
  public final long timescale;

  /**
   * @param initialization A {@link RangedUri} corresponding to initialization data, if such data
   *     exists.
   * @param timescale The timescale in units per second.
   * @param presentationTimeOffset The presentation time offset. The value in seconds is the
   * division of this value and {@code timescale}.
   */
  public SegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset) {
    this.initialization = initialization;
    this.timescale = timescale;
    this.presentationTimeOffset = presentationTimeOffset;
  }

  /**
   * Returns the presentation time offset, in microseconds.
   */
  public long getPresentationTimeOffsetUs() {
    // presentationTimeOffset scaled from timescale units to microseconds. For example, 180000 at
    // timescale 90000 gives 2000000.
    return Util.scaleLargeTimestamp(presentationTimeOffset, C.MICROS_PER_SECOND, timescale);
  }

  /**
   * Returns the {@link RangedUri} defining the location of initialization data for the given
   * representation, or null.
   */
  public RangedUri getInitialization(Representation representation) {
    // The representation is ignored here. SegmentTemplate overrides this to build the URI from the
    // representation's format.
    return initialization;
  }

  /**
   * Defines the location of a sequence of media segments.
   */
  public abstract static class MultiSegmentBase extends SegmentBase {

    public final List<SegmentTimelineElement> segmentTimeline;
    public final long startNumber;
    public final long duration;

    /**
     * @param initialization A {@link RangedUri} corresponding to initialization data, if such data
     *     exists.
     * @param timescale The timescale in units per second.
     * @param presentationTimeOffset The presentation time offset. The value in seconds is the
     *     division of this value and {@code timescale}.
     * @param startNumber The sequence number of the first segment.
     * @param duration The duration of each segment in the case that all segments are the same
     *     duration. The value in seconds is the division of this value and {@code timescale}.
     * @param segmentTimeline A segment timeline corresponding to the segments. If null, then
     *     segments are assumed to be of equal duration as per {@code duration}.
     */
    public MultiSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset,
        long startNumber, long duration, List<SegmentTimelineElement> segmentTimeline) {
      super(initialization, timescale, presentationTimeOffset);
      this.startNumber = startNumber;
      this.duration = duration;
      this.segmentTimeline = segmentTimeline;
    }

    /**
     * Returns the index of the first media segment defined by this object.
     */
    public long getFirstSegmentNum() {
      return startNumber;
    }

    /**
     * Returns the segment number of the first segment that needs to be downloaded at
     * {@code timeUs}.
     *
     * @param timeUs An absolute time in microseconds.
     * @param periodDurationUs The duration of the enclosing period in microseconds, or
     *     {@link C#TIME_UNSET} if not known or the segments are unbounded.
     */
    public long getSegmentNum(long timeUs, long periodDurationUs) {
      // A count of 0 returns startNumber without searching. A count of -1 means the number of
      // segments is unknown.
      long firstSegmentNum = getFirstSegmentNum();
      long segmentCount = getSegmentCount(periodDurationUs);
      if (segmentCount == 0) {
        return firstSegmentNum;
      }
      long midTimeUs;
      if (segmentTimeline == null) {
        // All segments are of equal duration (with the final one possibly being shorter).
        long segmentDurationUs = (duration * C.MICROS_PER_SECOND) / timescale;
        // Fixed duration: floor(timeUs / segmentDurationUs) from startNumber. For example,
        // duration 180000 at timescale 90000 is 2000000 us, so timeUs 5000000 gives startNumber +
        // 2. A result below the first number leaves firstSegmentNum unchanged.
        long segmentNum = timeUs / segmentDurationUs + startNumber;
        // Ensure we stay within bounds.
        if (segmentNum >= firstSegmentNum) {
          // An unknown count gives no upper bound, so the computed number is returned as is.
          if (segmentCount == -1) {
            firstSegmentNum = segmentNum;
          } else {
            // Clamp to the last segment. With startNumber 1 and 10 segments, nothing above 10 is
            // returned.
            firstSegmentNum = Math.min(segmentNum, firstSegmentNum + segmentCount - 1);
          }
        }
      } else {
        // Segments may differ in duration, so search the timeline.
        long lowIndex = firstSegmentNum;
        // Inclusive range of sequence numbers, searched by each segment's start time in
        // microseconds.
        long highIndex = firstSegmentNum + segmentCount - 1;
        while (lowIndex <= highIndex) {
          // This midpoint form keeps low + high from overflowing a long.
          long midIndex = lowIndex + (highIndex - lowIndex) / 2;
          midTimeUs = getSegmentTimeUs(midIndex);
          if (midTimeUs < timeUs) {
            lowIndex = midIndex + 1;
          } else if (midTimeUs > timeUs) {
            highIndex = midIndex - 1;
          } else {
            // A start time equal to timeUs returns that segment directly.
            return midIndex;
          }
        }
        // When no start matches, highIndex is the last segment starting before timeUs. For starts
        // 0 s, 2 s and 4 s with timeUs 3 s, that is the 2 s segment. If timeUs precedes every
        // start, lowIndex never moved and the first segment is returned.
        firstSegmentNum = lowIndex != firstSegmentNum ? highIndex : lowIndex;
      }
      return firstSegmentNum;
    }

    /**
     * Returns the {@link RangedUri} defining the location of a segment.
     *
     * @param representation The containing representation.
     * @param sequenceNumber The sequence number of the segment.
     * @return The {@link RangedUri} defining the location of the segment.
     */
    public abstract RangedUri getSegmentUrl(Representation representation, long sequenceNumber);

    /**
     * Returns the number of segments defined by this object.
     *
     * @param periodDurationUs The duration of the enclosing period in microseconds, or
     *     {@link C#TIME_UNSET} if not known or the segments are unbounded.
     * @return The number of available segments, or -1 if unknown.
     */
    public abstract int getSegmentCount(long periodDurationUs);

    /**
     * Returns the start time of the segment with the given sequence number, in microseconds.
     */
    public final long getSegmentTimeUs(long sequenceNumber) {
      // Timeline start times are offset by presentationTimeOffset. The fixed-duration branch
      // counts from zero and does not subtract it. (sequenceNumber - startNumber) is the list
      // index, cast to int.
      long presentationTime = segmentTimeline != null
          ? segmentTimeline.get((int) (sequenceNumber - startNumber)).startTime
              - presentationTimeOffset
          : (sequenceNumber - startNumber) * duration;
      return Util.scaleLargeTimestamp(presentationTime, C.MICROS_PER_SECOND, timescale);
    }

    /**
     * Returns the duration of the segment with the given sequence number in microseconds.
     */
    public final long getSegmentDurationUs(long sequenceNumber, long periodDurationUs) {
      if (segmentTimeline != null) {
        // A timeline entry carries its own duration, so the period duration is not consulted.
        return (segmentTimeline.get((int) (sequenceNumber - startNumber)).duration
            * C.MICROS_PER_SECOND) / timescale;
      }
      int segmentCount = getSegmentCount(periodDurationUs);
      // The last segment, when the count is known, gets whatever remains of the period. For a 10 s
      // period with 4 s segments (count 3), the last starts at 8 s and lasts 2 s. Every other
      // segment gets the nominal duration.
      return segmentCount != -1
          && sequenceNumber == getFirstSegmentNum() + segmentCount - 1
              ? (periodDurationUs - getSegmentTimeUs(sequenceNumber))
              : ((duration * C.MICROS_PER_SECOND) / timescale);
    }

    /**
     * Returns true if segments are defined explicitly by this object. False if segments are
     * implicitly defined.
     */
    public boolean isExplicit() {
      // SegmentList overrides this and always reports explicit.
      return segmentTimeline != null;
    }

  }

  /**
   * Defines a single segment with an optional index range.
   */
  public static class SingleSegmentBase extends SegmentBase {

    public final long indexStart;
    public final long indexLength;

    public SingleSegmentBase() {
      // Timescale 1 keeps conversions that divide by timescale defined. With no initialization and
      // index length 0, getIndex returns null.
      this(null, 1, 0, 0, 0);
    }

    public SingleSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset,
        long indexStart, long indexLength) {
      super(initialization, timescale, presentationTimeOffset);
      this.indexStart = indexStart;
      this.indexLength = indexLength;
    }

    public RangedUri getIndex() {
      // An indexLength of zero or negative means there is no index. The range is built with a null
      // URI string.
      return indexLength <= 0 ? null : new RangedUri(null, indexStart, indexLength);
    }

  }

  /**
   * Represents a segment in a segment timeline.
   */
  public static class SegmentTimelineElement {

    /**
     * Both fields are in the timeline's timebase, not microseconds.
     */
    public final long duration;
    public final long startTime;

    /**
     * @param startTime The media time of the start of the segment, in the timebase by which the
     *     segment timeline is defined.
     * @param duration The duration of the segment in the timebase by which the segment timeline
     *     is defined.
     */
    public SegmentTimelineElement(long startTime, long duration) {
      this.startTime = startTime;
      this.duration = duration;
    }

  }

  /**
   * A {@link SegmentBase} that defines explicit locations for each segment.
   */
  public static class SegmentList extends MultiSegmentBase {

    public final List<RangedUri> mediaSegments;

    /**
     * @param initialization A {@link RangedUri} corresponding to initialization data, if such data
     *     exists.
     * @param timescale The timescale in units per second.
     * @param presentationTimeOffset The presentation time offset. The value in seconds is the
     *     division of this value and {@code timescale}.
     * @param startNumber The sequence number of the first segment.
     * @param duration The duration of each segment in the case that all segments are the same
     *     duration. The value in seconds is the division of this value and {@code timescale}.
     * @param segmentTimeline A segment timeline corresponding to the segments. If null, then
     *     segments are assumed to be of equal duration as per {@code duration}.
     * @param mediaSegments A list of {@link RangedUri}s indicating the locations of the segments.
     */
    public SegmentList(RangedUri initialization, long timescale, long presentationTimeOffset,
        long startNumber, long duration, List<SegmentTimelineElement> segmentTimeline,
        List<RangedUri> mediaSegments) {
      super(initialization, timescale, presentationTimeOffset, startNumber, duration,
          segmentTimeline);
      this.mediaSegments = mediaSegments;
    }

    @Override
    public int getSegmentCount(long periodDurationUs) {
      // The count is always the list size; periodDurationUs is ignored.
      return mediaSegments.size();
    }

    @Override
    public RangedUri getSegmentUrl(Representation representation, long sequenceNumber) {
      // The sequence number is offset by startNumber to index the list. Numbers outside the list
      // throw IndexOutOfBoundsException.
      return mediaSegments.get((int) (sequenceNumber - startNumber));
    }

    @Override
    public boolean isExplicit() {
      // Explicit even when segmentTimeline is null, because every URL is listed.
      return true;
    }

  }

  /**
   * A {@link SegmentBase} that uses a SegmentTemplate to define the locations of individual
   * segments.
   */
  public static class SegmentTemplate extends MultiSegmentBase {

    public final UrlTemplate initializationTemplate;
    public final UrlTemplate mediaTemplate;
    /**
     * Inclusive last segment number, or -1 when unknown. getSegmentCount uses it.
     */
    public final long endNumber;

    /**
     * @param initialization A {@link RangedUri} corresponding to initialization data, if such data
     *     exists.
     * @param timescale The timescale in units per second.
     * @param presentationTimeOffset The presentation time offset. The value in seconds is the
     *     division of this value and {@code timescale}.
     * @param startNumber The sequence number of the first segment.
     * @param endNumber The sequence number of the last segment, or -1 if not known.
     * @param duration The duration of each segment in the case that all segments are the same
     *     duration. The value in seconds is the division of this value and {@code timescale}.
     * @param segmentTimeline A segment timeline corresponding to the segments. If null, then
     *     segments are assumed to be of equal duration as per {@code duration}.
     * @param initializationTemplate A template defining the location of initialization data, if
     *     such data exists. Else null.
     * @param mediaTemplate A template defining the location of each segment.
     */
    public SegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset,
        long startNumber, long endNumber, long duration,
        List<SegmentTimelineElement> segmentTimeline, UrlTemplate initializationTemplate,
        UrlTemplate mediaTemplate) {
      super(initialization, timescale, presentationTimeOffset, startNumber, duration,
          segmentTimeline);
      this.initializationTemplate = initializationTemplate;
      this.mediaTemplate = mediaTemplate;
      this.endNumber = endNumber;
    }

    @Override
    public RangedUri getInitialization(Representation representation) {
      if (initializationTemplate != null) {
        Format format = representation.format;
        // Initialization data is built with segment number 0 and time 0.
        String urlString = initializationTemplate.buildUri(format.id, 0, format.bitrate, 0);
        return new RangedUri(urlString, 0, -1);
      } else {
        return super.getInitialization(representation);
      }
    }

    @Override
    public RangedUri getSegmentUrl(Representation representation, long sequenceNumber) {
      // The template receives raw timeline units, without subtracting presentationTimeOffset.
      long time = segmentTimeline != null ? segmentTimeline.get((int) (sequenceNumber
          - startNumber)).startTime : (sequenceNumber - startNumber) * duration;
      String uriString = mediaTemplate.buildUri(representation.format.id, sequenceNumber,
          representation.format.bitrate, time);
      return new RangedUri(uriString, 0, -1);
    }

    @Override
    public int getSegmentCount(long periodDurationUs) {
      // Precedence: timeline size, then the startNumber..endNumber range, then the period
      // duration. Otherwise the count is unknown (-1).
      if (segmentTimeline != null) {
        return segmentTimeline.size();
      } else if (endNumber != -1) {
        // Inclusive range. Numbers 1 through 10 give 10 segments.
        return (int) ((endNumber - startNumber) + 1);
      } else if (periodDurationUs != C.TIME_UNSET) {
        long durationUs = (duration * C.MICROS_PER_SECOND) / timescale;
        // Rounded up so a partial final segment counts. A 10 s period with 4 s segments gives 3.
        return (int) Util.ceilDivide(periodDurationUs, durationUs);
      } else {
        // We don't know the number of segments.
        return -1;
      }
    }

  }

}

package app.captions;

import java.util.List;

import extractor.ExtractorOutput;
import extractor.TrackOutput;
import media.TrackFormat;
import util.Assertions;

/**
 * Creates closed caption tracks on an extractor output.
 */
public final class ClosedCaptionTrackBuilder {

  /**
   * One slot per entry in formats, filled in list order by createTracks.
   */
  public final TrackOutput[] tracks;
  public final List<TrackFormat> formats;

  public ClosedCaptionTrackBuilder(List<TrackFormat> formats) {
    this.formats = formats;
    tracks = new TrackOutput[formats.size()];
  }

  /**
   * Creates the tracks for the output to use.
   */
  public void createTracks(ExtractorOutput output, PayloadReader.SampleSource idGenerator) {
    // Each track gets a fresh id from the generator before its output is created, so the tracks
    // never share an id.
    for (int index = 0; index < tracks.length; index++) {
      idGenerator.generateNewId();
      // 3 is the text track type
      TrackOutput trackOutput = output.track(idGenerator.getTrackId(), 3);
      TrackFormat format = formats.get(index);
      String mimeType = format.mimeType;
      // Only the two CEA caption mime types pass; anything else, null included, throws here before
      // the format is built.
      Assertions.checkArgument("application/cea-608".equals(mimeType)
              || "application/cea-708".equals(mimeType),
          "Invalid closed caption mime type provided: " + mimeType);
      String formatId = format.id;
      // A format without its own id takes the generator's format id for this track.
      if (formatId == null) {
        formatId = idGenerator.getFormatId();
      }
      TrackFormat.Builder builder = new TrackFormat.Builder();
      builder.id = formatId;
      builder.mimeType = mimeType;
      builder.flags = format.flags;
      builder.language = format.language;
      builder.accessibilityChannel = format.accessibilityChannel;
      builder.initializationData = format.initializationData;
      TrackFormat outputFormat = builder.build();
      trackOutput.format(outputFormat);
      tracks[index] = trackOutput;
    }
  }
}

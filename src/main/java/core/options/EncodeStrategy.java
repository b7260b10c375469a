package core.options;

/** What a {@link ResourceEncoder} writes to the disk cache. */
public enum EncodeStrategy {
  /** Writes the original, unmodified data of the resource. */
  SOURCE,
  /** Writes the decoded, transformed resource. */
  TRANSFORMED,
  /** Writes nothing. */
  NONE,
}

/**
 * Plain data holder with start and end values and a step.
 */
final class Timing {
    int start;
    int end;
    int step;
}

/**
 * Plain data holder with start and end values and a step.
 */
final class Timing {
    int map;
    int room;
    int spritesLeft;
}

/**
 * Plain data holder with a map, a room and a count of sprites left.
 */
final class Timing {
    int map;
    int room;
    int spritesLeft;
}

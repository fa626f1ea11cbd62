/*
 * Marks a ChipItem as a chip and adds nothing to that interface.
 */
package unnamed;

public interface Chip extends ChipItem {
}

/*
 * An unchecked exception with no message or fields of its own.
 */
package kz.lanralia.rl.person;

public class PersonCheckException extends RuntimeException {
}

/*
 * Callback interface whose single method, update, takes no arguments and returns nothing.
 */
package sk.daltenex.liekovka;

public interface IUpdatePocetZaznamov {
    public void update();
}

/*
 * Holds a name and a label together with an integer score.
 */
package R;

public class ScoreRecord {
    public String name;
    public String label;
    public int score;

    public ScoreRecord(String name, String label, int score){
        this.name = name;
        this.label = label;
        this.score = score;
    }
}

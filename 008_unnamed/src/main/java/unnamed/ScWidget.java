package unnamed;

public final class ScWidget extends ScoreView
{
}

/*
 * Holds one stored translation: a row id, source text, translation, source and target language
 * values, the source tag, and a favorite flag kept as a string. There is no constructor, so fields
 * stay null or 0 until their setters run. Only the favorite and translation accessors are public,
 * the rest are package-private, and translation can also be read or written directly as a public
 * field.
 */
package valdedex.punjabi.german.translator;

public class TranslationEntry {
    private int id;
    private String sourceText;
    public String translation;
    private String sourceLanguage;
    private String targetLanguage;
    private String sourceTag;
    private String favorite;

    public String getFavorite() {
        return favorite;
    }

    public String getTranslation() { return translation; }

    int getId() {
        return id;
    }

    String getSourceText() {
        return sourceText;
    }

    String getSourceLanguage() {
        return sourceLanguage;
    }

    String getTargetLanguage() {
        return targetLanguage;
    }

    String getSourceTag() {
        return sourceTag;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public void setTranslation(String translation) { this.translation = translation; }

    void setId(int id) {
        this.id = id;
    }

    void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }
}

/*
 * Holds the rendering options for a facet filter pattern: count display mode, select type, label
 * truncation, list-position flags, labels, switches for the metadata, exclude and include parts,
 * and how many related filters to show and in what order. Most values are fixed at construction;
 * countNumber and the show-more and show-less labels can be changed through setters. clone
 * produces the options for a nested related entry.
 */
package renretia.ui.jsp.tag.html.filter;

import renretia.ui.jsp.tag.FacetFilterTag;
import renretia.ui.jsp.tag.FilterFormBuilder;

public class FacetFilterPatternParameters {

   /**
    * When set, related entries link from the current query with this filter already added.
    */
   private final boolean relatedInheritFilter;
   /**
    * ROUNDED and FORMATTED go through the formatter, NONE prints no count, and other values print
    * the raw number.
    */
   private FacetFilterTag.CountNumber countNumber;
   private final FilterFormBuilder.SelectType selectType;
   /**
    * A positive value truncates the visible label through the formatter; zero or less leaves it
    * whole.
    */
   private final int maxCharacters;
   private final boolean even;
   private final boolean first;
   private final boolean last;
   private final boolean isHTML;
   private final boolean partOfList;
   private final String excludeLabel;
   private final String includeLabel;
   private final boolean enableMetadata;
   private final boolean enableExclude;
   private final boolean enableInclude;
   /**
    * When set, related entries with a zero count or an empty actual value are still rendered.
    */
   private final boolean showEmpty;
   private final boolean weight;
   private final String order;
   private final String format;
   /**
    * Number of related filters shown before the more link; zero disables the nested list and the
    * expand marker.
    */
   private final int show;
   /**
    * When positive, this many extra related filters are rendered after show with the more class;
    * the total is capped at the list size.
    */
   private final int showMore;
   private String showMoreLabel;
   private String showLessLabel;

   /**
    * The arguments come in a different order from the fields, with showLessLabel first and
    * showMoreLabel last, so positional calls must follow this signature exactly.
    */
   public FacetFilterPatternParameters(String showLessLabel, boolean relatedInheritFilter, FacetFilterTag.CountNumber countNumber, FilterFormBuilder.SelectType selectType, int maxCharacters, boolean even, boolean first, boolean last, boolean isHTML, boolean partOfList, String excludeLabel, String includeLabel, boolean enableMetadata, boolean enableExclude, boolean enableInclude, boolean showEmpty, boolean weight, String order, String format, int show, int showMore, String showMoreLabel) {
      this.showLessLabel = showLessLabel;
      this.relatedInheritFilter = relatedInheritFilter;
      this.countNumber = countNumber;
      this.selectType = selectType;
      this.maxCharacters = maxCharacters;
      this.even = even;
      this.first = first;
      this.last = last;
      this.isHTML = isHTML;
      this.partOfList = partOfList;
      this.excludeLabel = excludeLabel;
      this.includeLabel = includeLabel;
      this.enableMetadata = enableMetadata;
      this.enableExclude = enableExclude;
      this.enableInclude = enableInclude;
      this.showEmpty = showEmpty;
      this.weight = weight;
      this.order = order;
      this.format = format;
      this.show = show;
      this.showMore = showMore;
      this.showMoreLabel = showMoreLabel;
   }

   public boolean isRelatedInheritFilter() {
      return relatedInheritFilter;
   }

   public FacetFilterTag.CountNumber getCountNumber() {
      return countNumber;
   }

   public void setCountNumber(FacetFilterTag.CountNumber countNumber) {
      this.countNumber = countNumber;
   }

   public FilterFormBuilder.SelectType getSelectType() {
      return selectType;
   }

   public int getMaxCharacters() {
      return maxCharacters;
   }

   public boolean isEven() {
      return even;
   }

   public boolean isFirst() {
      return first;
   }

   public boolean isLast() {
      return last;
   }

   public boolean isHTML() {
      return isHTML;
   }

   public boolean isPartOfList() {
      return partOfList;
   }

   public String getExcludeLabel() {
      return excludeLabel;
   }

   public String getIncludeLabel() {
      return includeLabel;
   }

   public boolean isEnableMetadata() {
      return enableMetadata;
   }

   public boolean isEnableExclude() {
      return enableExclude;
   }

   public boolean isEnableInclude() {
      return enableInclude;
   }

   public boolean isShowEmpty() {
      return showEmpty;
   }

   public boolean isWeight() {
      return weight;
   }

   public String getOrder() {
      return order;
   }

   public String getFormat() {
      return format;
   }

   public int getShow() {
      return show;
   }

   public int getShowMore() {
      return showMore;
   }

   public String getShowMoreLabel() {
      return showMoreLabel;
   }

   public void setShowMoreLabel(String showMoreLabel) {
      this.showMoreLabel = showMoreLabel;
   }

   public String getShowLessLabel() {
      return showLessLabel;
   }

   public void setShowLessLabel(String showLessLabel) {
      this.showLessLabel = showLessLabel;
   }

   /**
    * Only the four list-position values are replaced; every other option is copied, including the
    * mutable labels and countNumber as they stand now, so nested entries share their parent's
    * settings.
    */
   public FacetFilterPatternParameters clone(boolean partOfList, boolean even, boolean first, boolean last) {
      return new FacetFilterPatternParameters(showLessLabel, relatedInheritFilter, countNumber, selectType, maxCharacters, even, first, last, isHTML, partOfList, excludeLabel, includeLabel, enableMetadata, enableExclude, enableInclude, showEmpty, weight, order, format, show, showMore, showMoreLabel);
   }
}

<?xml version="1.0" encoding="UTF-8"?>
<!-- listactivity (activity search, form 41): the plain form view; kind posts the column name that Activity.getSearchSql
     reads (the lookup's name), its default selected. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="form.xsl"/>
  <xsl:template match="field[@name='kind']">
    <label><xsl:value-of select="show"/>
      <select name="kind">
        <xsl:for-each select="select/show"><option value="{@name}"><xsl:if test="@name=../../content"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="."/></option></xsl:for-each>
      </select>
    </label><br/>
  </xsl:template>
</xsl:stylesheet>

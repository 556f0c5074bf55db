<?xml version="1.0" encoding="UTF-8"?>
<!-- Category list: the category tree of form 25 (whichform/select/show, indented by level). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <h2><xsl:value-of select="formxml/whichform/field[@type='titlemsg']/show"/></h2>
    <ul>
      <xsl:for-each select="formxml/whichform/select/show">
        <li class="level{@level}"><xsl:value-of select="@code"/><xsl:text> </xsl:text><xsl:value-of select="."/></li>
      </xsl:for-each>
    </ul>
  </xsl:template>
</xsl:stylesheet>

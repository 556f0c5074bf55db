<?xml version="1.0" encoding="UTF-8"?>
<!-- A message as displayMessage shows it: formxml/content/message with its header lines, text and html parts and the
     names of its attachments. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:for-each select="//content/message">
      <h2><xsl:value-of select="subject"/></h2>
      <p><xsl:value-of select="from"/><br/><xsl:value-of select="to"/><br/><xsl:value-of select="date"/></p>
      <xsl:for-each select="textroot/*">
        <xsl:choose>
          <xsl:when test="name()='text' or name()='htmltext'"><div><xsl:value-of select="." disable-output-escaping="yes"/></div></xsl:when>
          <xsl:otherwise><p class="attachment"><xsl:value-of select="@filename"/></p></xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>

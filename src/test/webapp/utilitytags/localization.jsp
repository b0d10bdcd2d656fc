<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:localization bundleName="utilitytags.vocabulary"/>
<r:localization bundleName="utilitytags.vocabulary" locale="fr" var="fr"/>
<r:localization bundleName="utilitytags.vocabulary" locale="fr" var="none"/>
<r:localization bundleName="utilitytags.none" var="none"/>
[${vocabulary.greeting}|${fr.greeting}|${none}]
<r:timer label="page">[timed]</r:timer>
<r:attributes any="1" other="${fr}">[hidden]</r:attributes>

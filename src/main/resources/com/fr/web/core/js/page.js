/* rtype page: pages of the whole book, op=page_content&pn (from 1) */
panel.contentParams = function(pn) {
	return {op: "page_content", pn: pn};
};

/* rtype write (op=write): the write content service sets panel.contentParams */
